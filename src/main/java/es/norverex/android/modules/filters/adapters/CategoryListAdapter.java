/*
 * Shows a pageable list of categories with a tick on the selected one and, when selectable, lets a
 * tap change it. The selected Category is matched by id each time a row is bound. _selectedItem
 * remembers the row view painted as selected so it can be unpainted directly. Each selection
 * change goes through clearSelected, which calls notifyDataSetChanged so the list rebinds its rows
 * against the stored category. Taps are then forwarded to the listener given to
 * setOnClickListener.
 */
package es.norverex.android.modules.filters.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.domain.Category;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.widgets.paging.PagingBaseAdapter;

import java.util.List;

public class CategoryListAdapter extends PagingBaseAdapter<Category> {

    // ATTRIBUTES

    private View.OnClickListener _selectableClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Runs before the new values are stored, since clearSelected resets _selectedItem and
            // _selectedCategory and requests a redraw. The tapped row is then painted at once
            // rather than waiting for the rebind.
            clearSelected();

            ViewHolder holder = (ViewHolder) v.getTag();

            holder.tic.setVisibility(View.VISIBLE);
            holder.name.setTextColor(getContext().getResources().getColor(R.color.text_highlight));

            _selectedItem = v;
            _selectedCategory = holder.category;

            if (_onClickListener != null) {
                _onClickListener.onClick(v);
            }
        }
    };

    private LayoutInflater _inflater;

    private boolean _selectable;

    private View _selectedItem;

    private Category _selectedCategory;

    private View.OnClickListener _onClickListener;

    // CONSTRUCTOR

    public CategoryListAdapter (Activity context, List<Category> list, boolean selectable, Category selectedCategory) {
        super(context, 0, list);
        _inflater = context.getLayoutInflater();
        _selectable = selectable;
        _selectedItem = null;
        _selectedCategory = selectedCategory;
        _onClickListener = null;
    }

    // PUBLIC METHODS

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a row only when no recycled view is given; the ViewHolder tag spares repeated
        // view lookups.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.li_filter_category, null);

            ViewHolder holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.tic = (ImageView) convertView.findViewById(R.id.tic);

            convertView.setTag(holder);
        }

        Category category = getItems().get(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        ViewHolder selectedHolder = getSelectedHolder();

        // Defaults are applied on every bind, so a recycled view that last showed the selected
        // category is reset. Example: with category id 7 selected, only rows whose category id is
        // 7 get the tick and highlight color.
        int ticVisibility = View.INVISIBLE;
        int color = getContext().getResources().getColor(R.color.text);

        if (_selectedCategory != null && category != null && category.getId() == _selectedCategory.getId()) {
            _selectedItem = convertView;
            ticVisibility = View.VISIBLE;
            color = getContext().getResources().getColor(R.color.text_highlight);
        }

        holder.name.setText(StringUtilities.getString(category.getName()));
        holder.name.setTextColor(color);
        holder.category = category;
        holder.tic.setVisibility(ticVisibility);

        // Taps are wired only for a selectable adapter.
        if (_selectable) {
            convertView.setOnClickListener(_selectableClickListener);
        }

        return convertView;
    }

    private ViewHolder getSelectedHolder() {
        if (_selectedItem == null) {
            return null;
        } else {
            return (ViewHolder) _selectedItem.getTag();
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        _onClickListener = listener;
    }

    public Category getSelected() {
        return _selectedCategory;
    }

    /**
     * The listener runs after clearSelected, so it receives a null view, and getSelected() now
     * returns null.
     */
    public void removeSelected() {
        clearSelected();

        if (_onClickListener != null) {
            _onClickListener.onClick(_selectedItem);
        }
    }

    @SuppressWarnings("deprecation")
    private void clearSelected() {
        ViewHolder selectedHolder = getSelectedHolder();

        if (selectedHolder != null) {
            selectedHolder.name.setTextColor(getContext().getResources().getColor(R.color.text));
            selectedHolder.tic.setVisibility(View.INVISIBLE);
        }

        _selectedItem = null;
        _selectedCategory = null;

        // Requests a rebind, so every visible row, not only the tracked one, is repainted against
        // the cleared or newly stored selection.
        notifyDataSetChanged();
    }

    // STATIC INNER CLASS

    static class ViewHolder {
        /**
         * Refreshed on every bind, so the tap listener stores the category the tapped row
         * currently shows.
         */
        public Category category;
        public TextView name;
        public ImageView tic;
    }
}
