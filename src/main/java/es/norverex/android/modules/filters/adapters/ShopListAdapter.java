/*
 * Shows a pageable list of shop names with a tick on the selected one and, when selectable, lets a
 * tap change it. The selected Shop is matched on getShopId each time a row is bound. _selectedItem
 * keeps the row view painted as selected so it can be unpainted directly. Each change of selection
 * passes through clearSelected, which calls notifyDataSetChanged so all rows rebind against the
 * stored shop. Taps are then forwarded to the listener given to setOnClickListener.
 */
package es.norverex.android.modules.filters.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.domain.Shop;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.widgets.paging.PagingBaseAdapter;

import java.util.List;

public class ShopListAdapter extends PagingBaseAdapter<Shop> {

    // ATTRIBUTES

    private View.OnClickListener _selectableClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Must run before the new values are stored, since clearSelected resets _selectedItem
            // and _selectedShop and requests a redraw; the tapped row is painted immediately
            // afterwards.
            clearSelected();

            ViewHolder holder = (ViewHolder) v.getTag();

            holder.tic.setVisibility(View.VISIBLE);
            holder.name.setTextColor(getContext().getResources().getColor(R.color.text_highlight));

            _selectedItem = v;
            _selectedShop = holder.shop;

            if (_onClickListener != null) {
                _onClickListener.onClick(v);
            }
        }
    };

    private LayoutInflater _inflater;

    private boolean _selectable;

    private View _selectedItem;

    private Shop _selectedShop;

    private View.OnClickListener _onClickListener;

    // CONSTRUCTOR

    public ShopListAdapter (Activity context, List<Shop> list, boolean selectable, Shop selectedShop) {
        super(context, 0, list);
        _inflater = context.getLayoutInflater();
        _selectable = selectable;
        _selectedItem = null;
        _selectedShop = selectedShop;
        _onClickListener = null;
    }

    // PUBLIC METHODS

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a row only when no recycled view is given; the ViewHolder tag holds the name
        // and tick views.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.li_filter_shop, null);

            ViewHolder holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.tic = (ImageView) convertView.findViewById(R.id.tic);

            convertView.setTag(holder);
        }

        Shop shop = getItems().get(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        ViewHolder selectedHolder = getSelectedHolder();

        // Defaults are applied on every bind so a recycled view that last showed the selected shop
        // is reset. Example: with shop id 12 selected, a row whose shop id is 12 is ticked and
        // highlighted and every other row gets the plain color.
        int ticVisibility = View.INVISIBLE;
        int color = getContext().getResources().getColor(R.color.text);

        if (_selectedShop != null && shop != null && shop.getShopId() == _selectedShop.getShopId()) {
            _selectedItem = convertView;
            ticVisibility = View.VISIBLE;
            color = getContext().getResources().getColor(R.color.text_highlight);
        }


        holder.name.setText(StringUtilities.getString(shop.getName()));
        holder.name.setTextColor(color);
        holder.shop = shop;
        holder.tic.setVisibility(ticVisibility);

        // Rows take taps only for a selectable adapter.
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

    public Shop getSelected() {
        return _selectedShop;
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
        _selectedShop = null;

        // Requests a rebind, so every visible row is repainted against the cleared or newly stored
        // shop, not only the tracked one.
        notifyDataSetChanged();
    }

    // STATIC INNER CLASS

    static class ViewHolder {
        /**
         * Refreshed on every bind, so the tap listener picks up the shop the tapped row now
         * displays.
         */
        public Shop shop;
        public TextView name;
        public ImageView tic;
    }
}
