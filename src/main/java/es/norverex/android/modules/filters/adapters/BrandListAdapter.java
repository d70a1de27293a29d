/*
 * Renders a pageable list of brands as name rows with a tick and, when selectable, lets a tap pick
 * one. The selection is kept as a brand name and matched case-insensitively each time a row is
 * bound. _selectedItem points at the row view last painted as selected, so a new tap or
 * removeSelected can unpaint that row directly. A shared listener updates the selection and then
 * forwards the tap to the listener given to setOnClickListener.
 */
package es.norverex.android.modules.filters.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.domain.Brand;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.widgets.paging.PagingBaseAdapter;

import java.util.List;

public class BrandListAdapter extends PagingBaseAdapter<Brand> {

    // ATTRIBUTES

    private View.OnClickListener _selectableClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The old row must be cleared first, because clearSelected nulls _selectedItem and
            // _selectedBrand; clearing afterwards would wipe the new selection. Only the name is
            // stored, so later binds match rows by name, not by object.
            clearSelected();

            ViewHolder holder = (ViewHolder) v.getTag();

            holder.tic.setVisibility(View.VISIBLE);
            holder.name.setTextColor(getContext().getResources().getColor(R.color.text_highlight));

            _selectedItem = v;
            _selectedBrand = holder.brand.getName();

            if (_onClickListener != null) {
                _onClickListener.onClick(v);
            }
        }
    };

    private LayoutInflater _inflater;

    private boolean _selectable;

    private View _selectedItem;

    private String _selectedBrand;

    private View.OnClickListener _onClickListener;

    // CONSTRUCTOR

    public BrandListAdapter (Activity context, List<Brand> list, boolean selectable, String selectedBrand) {
        super(context, 0, list);
        _inflater = context.getLayoutInflater();
        _selectable = selectable;
        _selectedItem = null;
        _selectedBrand = selectedBrand;
        _onClickListener = null;
    }

    // PUBLIC METHODS

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a row only when no recycled view is given; the ViewHolder kept in the tag saves
        // repeated findViewById lookups.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.li_filter_brand, null);

            ViewHolder holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.tic = (ImageView) convertView.findViewById(R.id.tic);

            convertView.setTag(holder);
        }

        Brand brand = getItems().get(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        ViewHolder selectedHolder = getSelectedHolder();

        // Defaults are applied on every bind, not only for new rows, so a recycled view that last
        // showed the selected brand loses its tick. Example: with "abc" selected, a row named
        // "ABC" is highlighted and a row named "xyz" gets the plain text color.
        int ticVisibility = View.INVISIBLE;
        int color = getContext().getResources().getColor(R.color.text);

        if (_selectedBrand != null && (brand != null && brand.getName() != null) && _selectedBrand.equalsIgnoreCase(brand.getName())) {
            _selectedItem = convertView;
            ticVisibility = View.VISIBLE;
            color = getContext().getResources().getColor(R.color.text_highlight);
        }


        holder.name.setText(StringUtilities.getString(brand.getName()));
        holder.name.setTextColor(color);
        holder.brand = brand;
        holder.tic.setVisibility(ticVisibility);

        // Rows react to taps only when the adapter was created selectable.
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

    public String getSelected() {
        return _selectedBrand;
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
        // Only the row still tracked in _selectedItem is repainted; the adapter is not notified of
        // the change.
        ViewHolder selectedHolder = getSelectedHolder();

        if (selectedHolder != null) {
            selectedHolder.name.setTextColor(getContext().getResources().getColor(R.color.text));
            selectedHolder.tic.setVisibility(View.INVISIBLE);
        }

        _selectedItem = null;
        _selectedBrand = null;
    }

    // STATIC INNER CLASS

    static class ViewHolder {
        /**
         * Set on every bind, so the tap listener reads the brand that the tapped row currently
         * shows.
         */
        public Brand brand;
        public TextView name;
        public ImageView tic;
    }
}
