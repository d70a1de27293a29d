/*
 * Backs a list of subcategories where each row shows a name and a tick image, with at most one row
 * highlighted as selected. getView highlights the row whose id equals the id of the stored
 * subcategory and records that row's view. When the list is selectable, a row click clears the old
 * highlight, highlights the clicked row and stores its subcategory, then calls the optional
 * external listener. getView, clearSelected and the click handler share the selected subcategory
 * and selected view fields.
 */
package es.norverex.android.modules.filters.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.domain.SubCategory;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.widgets.paging.PagingBaseAdapter;

import java.util.List;

public class SubCategoryListAdapter extends PagingBaseAdapter<SubCategory> {

    private LayoutInflater _inflater;
    private boolean _selectable;
    /**
     * Selected subcategory object, matched against rows by id rather than by name; null means
     * nothing is selected.
     */
    private SubCategory _selectedSubCategory;
    /**
     * Holds a row view rather than a position, so clearing the selection resets whatever item that
     * view currently displays.
     */
    private View _selectedItem;
    private View.OnClickListener _onClickListener;

    public SubCategoryListAdapter(Activity activity, List<SubCategory> subCategories, boolean selectable, SubCategory subCategorySelected) {
        super(activity, 0, subCategories);
        _inflater = activity.getLayoutInflater();
        _selectable = selectable;
        _selectedItem = null;
        _selectedSubCategory = subCategorySelected;
        _onClickListener = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing view is inflated; its child lookups are cached in a ViewHolder tag so
        // reused rows skip findViewById.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.li_filter_category, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.tic = (ImageView) convertView.findViewById(R.id.tic);
            convertView.setTag(viewHolder);
        }

        SubCategory subCategory = getItems().get(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        ViewHolder selectedHolder = getSelectedHolder();

        // Each bind starts unselected, because a reused view may still show the highlight of its
        // previous row.
        int visibility = View.INVISIBLE;
        int textColor = getContext().getResources().getColor(R.color.text);
        if (_selectedSubCategory != null && subCategory != null ) {
            // For example, if the stored subcategory has id 7, only the row whose item also has id
            // 7 gets the tick and the highlight colour.
            if (subCategory.getId() == _selectedSubCategory.getId()) {
                _selectedItem = convertView;
                visibility = View.VISIBLE;
                textColor = getContext().getResources().getColor(R.color.text_highlight);
            }
        }


        holder.name.setText(StringUtilities.getString(subCategory.getName()));
        holder.name.setTextColor(textColor);

        // Storing the item on the holder lets the click handler take the clicked subcategory
        // straight from the view's tag.
        holder._subCategory = subCategory;
        holder.tic.setVisibility(visibility);

        if (_selectable) {
            convertView.setOnClickListener(_selectableClickListener);
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView name;
        public ImageView tic;
        public SubCategory _subCategory;
    }

    private ViewHolder getSelectedHolder() {
        return _selectedItem == null ? null : (ViewHolder) _selectedItem.getTag();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        _onClickListener = onClickListener;
    }

    /**
     * Returns the stored object itself, which is either the one given to the constructor or the
     * item from the last clicked row.
     */
    public SubCategory getSelected() {
        return _selectedSubCategory;
    }

    /**
     * clearSelected has already set the selected view to null when the listener runs, so the
     * listener is called with null.
     */
    public void removeSelected() {
        clearSelected();

        if (_onClickListener != null)
            _onClickListener.onClick(_selectedItem);
    }

    /**
     * Restores the normal colour and hides the tick on the previously selected row, then drops
     * both the view and the subcategory.
     */
    private void clearSelected() {
        ViewHolder holder = getSelectedHolder();

        if (holder != null) {
            holder.name.setTextColor(getContext().getResources().getColor(R.color.text));
            holder.tic.setVisibility(View.INVISIBLE);
        }

        _selectedItem = null;
        _selectedSubCategory = null;
    }

    private View.OnClickListener _selectableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The external listener runs once the new row is stored, so getSelected returns the
            // clicked item during that callback.
            clearSelected();
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.tic.setVisibility(View.VISIBLE);
            holder.name.setTextColor(getContext().getResources().getColor(R.color.text_highlight));
            _selectedItem = view;
            _selectedSubCategory = holder._subCategory;

            if (_onClickListener != null)
                _onClickListener.onClick(view);
        }
    };
}
