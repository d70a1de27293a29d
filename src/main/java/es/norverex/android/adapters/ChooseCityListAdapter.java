/*
 * Lists towns in li_city rows and, when built as selectable, lets the user pick one by tapping.
 * The chosen town lives in _selectedTown, and _selectedItem remembers the row view showing it so
 * the highlight can be undone without rebinding. getView highlights whichever row shows a town
 * with the selected id and records that row. The shared click listener clears the old highlight
 * through removeSelected, highlights the tapped row, stores its town from the row's ViewHolder and
 * hides the soft keyboard. getSelected hands the current choice to the caller.
 */
package es.norverex.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.domain.Town;
import es.norverex.android.widgets.paging.PagingBaseAdapter;

import java.util.List;

public class ChooseCityListAdapter extends PagingBaseAdapter<Town> {

    private LayoutInflater _inflater;
    private Activity _activity;
    private boolean _selectable;
    private View _selectedItem;
    private Town _selectedTown;

    private View.OnClickListener _selectableClickListener = new View.OnClickListener() {

        // Relies on the ViewHolder that getView put on the row's tag, including the town it was
        // bound to.
        @Override
        public void onClick(View view) {
            // Remove last selected item
            removeSelected();

            // Get current holder item
            ViewHolder selectedHolder = (ViewHolder) view.getTag();

            // Show selected img
            selectedHolder.tic.setVisibility(View.VISIBLE);

            // Set selected color text
            selectedHolder.name.setTextColor(getContext().getResources().getColor(R.color.li_town_text_selected));

            // Set value to save when exit from activity
            _selectedItem = view;
            _selectedTown = selectedHolder.town;

            // Hides the soft keyboard from the tapped view's window once a town is chosen.
            InputMethodManager imm = (InputMethodManager)_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    };

    public ChooseCityListAdapter(Activity activity, List<Town> list, boolean selectable, Town selectedTown) {
        super(activity, 0, list);
        _activity = activity;
        _inflater = activity.getLayoutInflater();
        _selectable = selectable;
        _selectedItem = null;
        // _selectedItem starts null; getView fills it when it binds the row whose town matches
        // this initial selection.
        _selectedTown = selectedTown;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            rowView = _inflater.inflate(R.layout.li_city, null);
            // configure view holder
            ViewHolder townHolder = new ViewHolder();
            townHolder.name = rowView.findViewById(R.id.name_TV);
            townHolder.tic = rowView.findViewById(R.id.tic_IV);
            rowView.setTag(townHolder);
        }

        Town selectedTown = getItems().get(position);

        // Get holder
        ViewHolder selectedHolder = (ViewHolder) rowView.getTag();
        ViewHolder prevSelectedHolder = getSelectedHolder(); // Prev selected

        int visibility = View.INVISIBLE;
        int textColor = getContext().getResources().getColor(R.color.li_town_text);

        // Show or hide selected image
        if(null != _selectedTown && _selectedTown.getId() == selectedTown.getId()) {
            _selectedItem = rowView;
            visibility = View.VISIBLE;
            textColor = getContext().getResources().getColor(R.color.li_town_text_selected);
        }

        // Set new value
        selectedHolder.name.setText(selectedTown.getName());
        selectedHolder.name.setTextColor(textColor);
        // The holder keeps its town so the click listener can read the choice straight from the
        // tapped view.
        selectedHolder.town = selectedTown;
        selectedHolder.tic.setVisibility(visibility);

        // Without selection enabled no listener is set here, so taps do nothing.
        if(_selectable) {
            rowView.setOnClickListener(_selectableClickListener);
        }

        return rowView;
    }

    private ViewHolder getSelectedHolder() {
        if(null == _selectedItem) {
            return null;
        }
        else {
            return (ViewHolder) _selectedItem.getTag();

        }
    }

    public Town getSelected() {
        return _selectedTown;
    }

    /**
     * Resets the remembered row's color and tick only when a row is remembered. Both fields are
     * always cleared, so getSelected returns null afterwards until another tap.
     */
    public void removeSelected() {
        if(null != getSelectedHolder()) {
            getSelectedHolder().name.setTextColor(getContext().getResources().getColor(R.color.li_town_text));
            getSelectedHolder().tic.setVisibility(View.INVISIBLE);
        }
        _selectedItem = null;
        _selectedTown = null;
    }

    static class ViewHolder {
        public TextView name;
        public ImageView tic;
        public Town town;
    }
}
