/*
 * Lists shops carrying models that match a search, each row showing chain name, shop name,
 * distance from the user and a model count. Rows are recycled through a ViewHolder kept in the
 * view's tag. getNearYouText converts a domain location into metres or kilometres text, measured
 * from the location given at construction or later through setLocation, which also redraws.
 */
package es.norverex.android.adapters;

import android.app.Activity;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.domain.ShopWithModels;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.widgets.paging.PagingBaseAdapter;

import java.util.List;

public class SearchableShopListAdapter extends PagingBaseAdapter<ShopWithModels> {
    private LayoutInflater _inflater;
    private Location       _location;

    /**
     * Caches the four text views of a row, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView chainName;
        public TextView  shopName;
        public TextView nearYou;
        public TextView models;
    }
	
	 public SearchableShopListAdapter(Activity context, Location location, List<ShopWithModels> items) {
	        super(context,0,items);
	        _inflater = context.getLayoutInflater();
            _location = location;
	 }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
       View rowView = convertView;

       // Only a newly inflated row gets a holder; a recycled convertView already carries one in
       // its tag.
       if (rowView == null) {
           rowView = _inflater.inflate(R.layout.li_searchable_shop, null);
           // configure view holder
           ViewHolder viewHolder = new ViewHolder();
           viewHolder.chainName = (TextView) rowView.findViewById(R.id.chain_name);
           viewHolder.shopName = (TextView) rowView.findViewById(R.id.shop_name);
           viewHolder.nearYou = (TextView) rowView.findViewById(R.id.near_you);
           viewHolder.models = (TextView) rowView.findViewById(R.id.models);
           rowView.setTag(viewHolder);
       }

      
       // fill data
       ShopWithModels item = getItem(position);
       final ViewHolder holder = (ViewHolder) rowView.getTag();

       holder.chainName.setText(StringUtilities.getString(item.getChainName()));
       holder.shopName.setText(StringUtilities.getString(item.getName()));

       // Every field is set on each call because the row may be recycled; getNearYouText returns
       // null when a location is missing, so its result goes through StringUtilities.getString
       // first.
       String nearYou = getNearYouText(item.getLocation());
       holder.nearYou.setText(StringUtilities.getString(nearYou));
       // A null product count becomes an empty string before being formatted into
       // msg_number_of_models.
       String numberOfProducts = item.getNumberOfProducts()==null? "" : item.getNumberOfProducts().toString();
       String models = getContext().getString(R.string.msg_number_of_models, StringUtilities.getString(numberOfProducts));
       holder.models.setText(models);

       return rowView;
   }

    public void setLocation(Location location){
        _location = location;
        notifyDataSetChanged();
    }

    /**
     * Returns null when either the adapter's location or the shop's location is missing. Rounded
     * metres below 1000 give the metres text, for example 450.4 m shows as 450; otherwise the
     * distance is rounded to kilometres, so 2600 m shows as 3 and 999.5 m, which rounds to 1000,
     * shows as 1 km.
     */
    public String getNearYouText(es.norverex.android.domain.Location locationDomain){
        String nearYou = null;
        if (_location != null) {
            Location loc = locationDomain!=null? locationDomain.toAndrLocation() : null;
            if (loc != null) {
                float distance = loc.distanceTo(_location);
                int distanceInt = Math.round(distance);
                if(distanceInt>=1000){
                    distanceInt = Math.round(distance/1000);
                    nearYou = getContext().getString(R.string.msg_kilometers_from_you, distanceInt);
                } else {
                    nearYou = getContext().getString(R.string.msg_meters_from_you, distanceInt);
                }
            }
        }
        return nearYou;
    }
}
