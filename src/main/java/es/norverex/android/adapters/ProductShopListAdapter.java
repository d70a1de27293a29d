/*
 * Shows the shops that stock a product, one row each with chain name, shop name, current price, an
 * old price visible only when the shop has a sale, and a distance from the user. Rows are recycled
 * through a ViewHolder stored in the view's tag. The price colour comes from StockCalcs.getColor,
 * using the shop's stock and the fewStock threshold given at construction. setLocation swaps the
 * reference location and redraws, so every distance is recomputed.
 */
package es.norverex.android.adapters;

import android.app.Activity;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.StockCalcs;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.widgets.paging.PagingBaseAdapter;

import java.util.List;

public class ProductShopListAdapter extends PagingBaseAdapter<Shop> {
    private static final String TAG = ProductShopListAdapter.class.getSimpleName();
    private LayoutInflater _inflater;
    private int            _fewStock;
    private Location       _location;

    /**
     * Caches the six child views found once per inflated row, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView name;
        public TextView address;
        public TextView nearYou;
        public RelativeLayout oldPriceContainer;
        public TextView oldPrice;
        public TextView price;
    }
	
	 public ProductShopListAdapter(Activity context, int fewStock, Location location, List<Shop> items) {
	        super(context,0,items);
	        _inflater = context.getLayoutInflater();
            _fewStock = fewStock;
            _location = location;
	 }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // Only a newly inflated row gets a holder; a recycled convertView already carries one in
        // its tag, which the cast below relies on.
        if (rowView == null) {
            rowView = _inflater.inflate(R.layout.li_product_shop, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.chain_name);
            viewHolder.address = (TextView) rowView.findViewById(R.id.shop_name);
            viewHolder.nearYou = (TextView) rowView.findViewById(R.id.near_you);
            viewHolder.oldPriceContainer = (RelativeLayout) rowView.findViewById(R.id.old_price_container);
            viewHolder.oldPrice = (TextView) rowView.findViewById(R.id.old_price);
            viewHolder.price = (TextView) rowView.findViewById(R.id.price);
            rowView.setTag(viewHolder);
        }

       
        // fill data
        Shop item = getItem(position);
        final ViewHolder holder = (ViewHolder) rowView.getTag();
        // Both prices are formatted on every call, even when the old-price container ends up
        // hidden.
        String oldPriceStr = OtherUtilities.priceWithMoneySym(getContext(),item.getFirstPrice());
        String priceStr = OtherUtilities.priceWithMoneySym(getContext(),item.getPrice());

        holder.name.setText(StringUtilities.getString(item.getChainName()));
        holder.address.setText(StringUtilities.getString(item.getName()));
        holder.oldPrice.setText(oldPriceStr);
        holder.price.setText(priceStr);
        holder.oldPriceContainer.setVisibility(item.getSale()? View.VISIBLE : View.GONE);

        // getColor yields a colour resource id, which is resolved through the resources before
        // being applied to the text.
        int priceTextColor = StockCalcs.getColor(item.getStock(),_fewStock);
        holder.price.setTextColor(getContext().getResources().getColor(priceTextColor));

        // The distance is cleared first because a recycled row may still show the previous shop's
        // text; it stays empty when either the user or the shop has no location.
        holder.nearYou.setText("");
        if (_location != null) {
            Location loc = item.getLocation() != null?item.getLocation().toAndrLocation() : null;
            if (loc != null) {
                float distance = loc.distanceTo(_location);
                int distanceInt = Math.round(distance);
                // Kilometres are used once the rounded metres reach 1000: 999.4 m shows as 999
                // metres, 999.6 m rounds to 1000 and shows as 1 km, and 2600 m shows as 3 km.
                if(distanceInt>=1000){
                    distanceInt = Math.round(distance/1000);
                    holder.nearYou.setText(getContext().getString(R.string.msg_kilometers_from_you,distanceInt));
                } else {
                    holder.nearYou.setText(getContext().getString(R.string.msg_meters_from_you,distanceInt));
                }
            }
        }

        return rowView;
    }

    /**
     * Passing null makes every distance blank on the next redraw.
     */
    public void setLocation(Location location){
        _location = location;
        notifyDataSetChanged();
    }
}
