/*
 * Shows FAQ entries as expandable rows, each with a title, a description and an arrow. Each
 * entry's open state is kept on the FaqItem. getView draws open items with the description visible
 * and a down arrow, and closed items with it hidden and a side arrow. changeVisibilityText flips
 * one item on the row view the caller passes and updates its flag, so later rebinds draw the same
 * state. Count, items and rows all read from _data, which setData replaces before notifying the
 * list.
 */
package es.norverex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.domain.FaqItem;
import es.norverex.android.widgets.paging.PagingBaseAdapter;

import java.util.HashMap;
import java.util.List;

public class FaqListAdapter extends PagingBaseAdapter<FaqItem> {

    private String[] _sections;
    private List<FaqItem> _data;
    private LayoutInflater _inflater;
    private HashMap<String, Integer> _alphaIndexer;
    private Context _context;
    private String _queryFilter;

    public FaqListAdapter(Context context, List<FaqItem> data) {
        super(context, 0, data);
        this._context = context;
        this._data = data;
        this._inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public FaqItem getItem(int position) {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they do not follow an item when setData reorders or replaces the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        FaqItem item = _data.get(position);

        // A fresh row is inflated on every call with a non-null item, so convertView is never
        // reused here.
        if (item != null) {
            // Select formato layout
            v = _inflater.inflate(R.layout.li_faq_product, null);

            // formatear title
            TextView tTitle = v.findViewById(R.id.faq_title);
            tTitle.setText(item.getTitle());

            // formatear descripcion
            TextView tDescription = v.findViewById(R.id.faq_description);
            tDescription.setText(item.getDescription());

            // configurar imagen
            ImageView img_arrow = v.findViewById(R.id.faq_img_arrow);

            // formatear visibilidad
            if (item.getIsOpen()) {
                tDescription.setVisibility(View.VISIBLE);
                img_arrow.setImageResource(R.drawable.ic_arrow_down);
            } else {
                tDescription.setVisibility(View.GONE);
                img_arrow.setImageResource(R.drawable.ic_arrow_next);
            }
        }
        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setData(List<FaqItem> data) {
        // The list handed to the superclass constructor is not replaced here; counts and rows come
        // from _data through the overrides above.
        _data = data;
        notifyDataSetChanged();
    }

    public void setFilter(String filter) {
        _queryFilter = filter;
    }

    // metodo auxiliar para cambiar visibilidad
    public void changeVisibilityText(int i, View v) {
        FaqItem item = this._data.get(i);
        TextView tDescription = v.findViewById(R.id.faq_description);
        ImageView img_arrow = v.findViewById(R.id.faq_img_arrow);
        // The view is changed from the current flag before the flag is flipped below, so view and
        // item agree after the call. The passed view must be the row for index i.
        if (!item.getIsOpen()) {
            tDescription.setVisibility(View.VISIBLE);
            img_arrow.setImageResource(R.drawable.ic_arrow_down);
        } else {
            tDescription.setVisibility(View.GONE);
            img_arrow.setImageResource(R.drawable.ic_arrow_next);
        }
        item.setIsOpen(!item.getIsOpen());
    }
}
