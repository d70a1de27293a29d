/*
 * Feeds the drawer's ListView from a list of NavDrawerItem and highlights one row. The list
 * reference is stored as given, so it is the same list the activity built. setSelection records
 * the highlighted position and asks the list to redraw, and getView then gives the selected icon
 * and text color to that row only.
 */
package es.norverex.android.ui.navdrawers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.norverex.android.R;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

    private Context _context;
    private ArrayList<NavDrawerItem> _navDrawerItems;
    private int _selected;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        _context = context;
        _navDrawerItems = navDrawerItems;
        // -1 matches no row, so nothing is highlighted until setSelection is called.
        _selected = -1;
    }

    @Override
    public int getCount() {
        return _navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return _navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final int posicion = position;
        // Recycled rows are reused; icon, title, color and counter are all set again below, so
        // nothing from the earlier row carries over.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.li_nav_drawer, null);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView counter = (TextView) convertView.findViewById(R.id.counter);
        NavDrawerItem __nvdrawerItem = _navDrawerItems.get(position);
        // Only the row equal to _selected gets the selected icon and color.
        int icon_id = posicion == _selected ? __nvdrawerItem.getSelectedIcon() : __nvdrawerItem.getIcon();
        int icon_color = posicion == _selected ? R.color.nav_drawer_selected_title : R.color.nav_drawer_title;

        icon.setImageResource(icon_id);
        title.setText(__nvdrawerItem.getMenuTitle());
        title.setTextColor(_context.getResources().getColor(icon_color));

        // displaying count
        // check whether it set visible or not
        counter.setText(__nvdrawerItem.getCount());

        if (__nvdrawerItem.getCounterVisibility()) {
            counter.setVisibility(View.VISIBLE);
        } else {
            counter.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setSelection(int position) {
        _selected = position;
        // Redraws the rows so the old highlight is cleared and the new one is drawn.
        notifyDataSetChanged();
    }
}
