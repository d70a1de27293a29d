/*
 * Binds each shop of a paged list to one row of the li_shop layout, filling the name and address
 * labels. The layout id goes to the paging base adapter, and getView inflates it again when no
 * recycled row is offered.
 */
package es.norverex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.domain.Shop;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.widgets.paging.PagingBaseAdapter;

import java.util.List;

/**
 * Rows of the shop directory: a shop's name and address.
 */
public class ShopListAdapter extends PagingBaseAdapter<Shop> {

    public ShopListAdapter(Context context, List<Shop> items) {
        super(context, R.layout.li_shop, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the li_shop views, so only a missing one is inflated.
        // Passing false leaves attaching the row to the list.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.li_shop, parent, false);
        Shop shop = getItem(position);
        ((TextView) row.findViewById(R.id.shop_name)).setText(StringUtilities.getString(shop.getName()));
        ((TextView) row.findViewById(R.id.address)).setText(StringUtilities.getString(shop.getAddress()));
        return row;
    }
}
