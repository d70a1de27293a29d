/*
 * Backs a list of sizes where each row shows a size name and a tick image, with at most one row
 * highlighted as selected. getView binds each row and highlights the one whose name matches the
 * stored selection, recording that row's view. When the list is selectable, a row click clears the
 * previous highlight, highlights the clicked row and stores its name, then calls the optional
 * external listener. getView, clearSelected and the click handler share the selected name and
 * selected view fields, so all three must keep them in step.
 */
package es.norverex.android.modules.filters.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.domain.Size;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.widgets.paging.PagingBaseAdapter;

import java.util.List;

public class SizeListAdapter extends PagingBaseAdapter<Size> {

    private LayoutInflater _inflater;
    private boolean _selectable;
    /**
     * Name of the selected size, compared case-insensitively with each row's name; null means
     * nothing is selected.
     */
    private String _selectedSize;
    /**
     * Holds a row view rather than a position, so clearSelected un-highlights whatever that view
     * is currently showing.
     */
    private View _selectedItem;
    private View.OnClickListener _onClickListener;

    public SizeListAdapter(Activity activity, List<Size> items, boolean selectable, String selectedSubSize) {
        super(activity, 0, items);
        _inflater = activity.getLayoutInflater();
        _selectable = selectable;
        _selectedItem = null;
        _selectedSize = selectedSubSize;
        _onClickListener = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no view to reuse; its child lookups are cached
        // in a ViewHolder tag so reused rows skip findViewById.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.li_filter_size, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.tic = (ImageView) convertView.findViewById(R.id.tic);
            convertView.setTag(viewHolder);
        }

        Size size = getItems().get(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        ViewHolder selectedHolder = getSelectedHolder();

        // Every bind starts from the unselected look, because a reused view may still show the
        // highlight of the row it displayed before.
        int visibility = View.INVISIBLE;
        int textColor = getContext().getResources().getColor(R.color.text);
        // For example, a stored selection "M" matches a row named "m", so that row gets the tick
        // and the highlight colour.
        if (_selectedSize != null && size != null ) {
            if (size.getName() != null)
                if (_selectedSize.equalsIgnoreCase(size.getName()))
                {
                    _selectedItem = convertView;
                    visibility = View.VISIBLE;
                    textColor = getContext().getResources().getColor(R.color.text_highlight);
                }
        }

        holder.name.setText(StringUtilities.getString(size.getName()));
        holder.name.setTextColor(textColor);

        // Keeping the item on the holder lets the click handler read the size name from the
        // clicked view without knowing its position.
        holder.size = size;
        holder.tic.setVisibility(visibility);

        if (_selectable) {
            convertView.setOnClickListener(_selectableClickListener);
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView name;
        public ImageView tic;
        public Size size;
    }

    private ViewHolder getSelectedHolder() {
        return _selectedItem == null ? null : (ViewHolder) _selectedItem.getTag();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        _onClickListener = onClickListener;
    }

    public String getSelected() {
        return _selectedSize;
    }

    /**
     * clearSelected has already set the selected view to null when the listener runs, so the
     * listener receives null.
     */
    public void removeSelected() {
        clearSelected();

        if (_onClickListener != null)
            _onClickListener.onClick(_selectedItem);
    }

    /**
     * Restores the normal colour and hides the tick on the previously selected row, then forgets
     * both the view and the name.
     */
    private void clearSelected() {
        ViewHolder holder = getSelectedHolder();

        if (holder != null) {
            holder.name.setTextColor(getContext().getResources().getColor(R.color.text));
            holder.tic.setVisibility(View.INVISIBLE);
        }

        _selectedItem = null;
        _selectedSize = null;
    }

    private View.OnClickListener _selectableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clearing first un-ticks the previous row; the external listener runs once the new
            // selection is stored.
            clearSelected();
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.tic.setVisibility(View.VISIBLE);
            holder.name.setTextColor(getContext().getResources().getColor(R.color.text_highlight));
            _selectedItem = view;
            _selectedSize = holder.size.getName();

            if (_onClickListener != null)
                _onClickListener.onClick(view);
        }
    };
}
