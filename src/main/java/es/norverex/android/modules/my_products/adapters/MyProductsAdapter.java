/*
 * Renders each Alarm of a paged list as a card with the product image, name, shop or shop count,
 * price with its alarm icon, stock label and a disabled marker. Read state comes from a
 * comma-separated list of read alarm ids in SharedPreferencesManager, loaded in the constructor
 * and reloaded on every notifyDataSetChanged. An alarm whose price or availability flag has fired
 * and whose id is not in that list gets the active background, white text and the "activa" icons.
 * Alarms with a product or shop issue count as disabled: their image is grayed and their stock
 * colour is the one used for unknown stock. Cards without an image URL get a placeholder colour
 * chosen and cached by getColor.
 */
package es.norverex.android.modules.my_products.adapters;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import es.norverex.android.ImageLoading;
import es.norverex.android.R;
import es.norverex.android.domain.Alarm;
import es.norverex.android.domain.StockCalcs;
import es.norverex.android.utilities.BitmapUtilities;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.widgets.paging.PagingBaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyProductsAdapter extends PagingBaseAdapter<Alarm> {

    /*******************************************************************************************************************
     * Properties
     ******************************************************************************************************************/
    
    private LayoutInflater                  _inflater;
    /**
     * Holds ids as strings split from the preference value. For example, "3,12" becomes
     * ["3","12"], so alarms 3 and 12 count as read when compared through String.valueOf(alarmId).
     */
    private ArrayList<String>               _readAlarms; 
    private SharedPreferencesManager        _sharedPreferencesManager;
    
    /**
     * Caches the placeholder colour by list position, so a position keeps its colour across
     * redraws. It is never cleared, so a position keeps its colour even after the list contents
     * change.
     */
    private Map<Integer, Integer>           _colors;
    
    /*******************************************************************************************************************
     * Lifecycle
     ******************************************************************************************************************/
    
    public MyProductsAdapter(Activity activity, List<Alarm> items) {

        super(activity, 0, items);
        
        _inflater               = activity.getLayoutInflater();
        _sharedPreferencesManager = new SharedPreferencesManager(activity.getApplicationContext());
        // Loaded once here so that getView can test read state without reading preferences for
        // every row.
        _readAlarms = new ArrayList<String>(Arrays.asList(_sharedPreferencesManager.getReadAlarms().split(",")));
        _colors = new HashMap<>();
    }

    @Override
    public void notifyDataSetChanged() {
        
        // The read list is refreshed before calling super because the redraws that follow read
        // _readAlarms. Without this, alarms marked read since construction would stay highlighted.
        _readAlarms = new ArrayList<String>(Arrays.asList(_sharedPreferencesManager.getReadAlarms().split(",")));
        super.notifyDataSetChanged();
    }

    /*******************************************************************************************************************
     * Adapter Methods
     ******************************************************************************************************************/
    
    @Override
    public View getView(int position, View cellView, ViewGroup parent) {

        // Siempre se infla una celda nueva, sin reutilizar la recibida
        cellView = _inflater.inflate(R.layout.li_my_product, null);
        
        /*
         * 0. Definimos elementos de la celda
         */
        LinearLayout    myProductMainBgLL               = (LinearLayout) cellView.findViewById(R.id.my_product_main_bg);
        ImageView       productImageIV                  = (ImageView)    cellView.findViewById(R.id.my_products_image);
        TextView        noImageText                     = (TextView)    cellView.findViewById(R.id.no_image_my_product);
        LinearLayout    productImageContainerLL         = (LinearLayout) cellView.findViewById(R.id.layout_image_container);
        TextView        productNameTV                   = (TextView)     cellView.findViewById(R.id.my_products_title);
        TextView        productShopNameTV               = (TextView)    cellView.findViewById(R.id.my_products_shop_name);
        TextView        productShopPlaceNameTV          = (TextView)    cellView.findViewById(R.id.my_products_shop_place);
        TextView        productShopMultiShopNumTV       = (TextView)    cellView.findViewById(R.id.my_products_number_shops);
        TextView        productPriceTV                  = (TextView)     cellView.findViewById(R.id.my_products_price);
        ImageView       productPriceAlarmTypeIV         = (ImageView)    cellView.findViewById(R.id.my_products_alarm_price_icon);
        TextView        productAvainlabilityTV          = (TextView)     cellView.findViewById(R.id.my_products_disponibility_text);
        ImageView       productAvailabilityTypeIV       = (ImageView)    cellView.findViewById(R.id.my_products_alarm_disponibility_icon);
        ImageView       productDisabledIV               = (ImageView)    cellView.findViewById(R.id.my_products_disabled_icon);
        LinearLayout    productWithStockLL              = (LinearLayout) cellView.findViewById(R.id.my_products_with_stock);
        
        /*
         * 1. Obtenemos la alarma a pintar
         */
        Alarm alarm = getItems().get(position);

        /*
         * 2. Seteamos imagen
         */

        GradientDrawable myProductMainBg = (GradientDrawable) ((LayerDrawable)(myProductMainBgLL.getBackground())).findDrawableByLayerId(R.id.bg_my_products_stock_shape);
        
        // The background shape is a layer inside a LayerDrawable, found by its layer id. Only
        // unread fired alarms get the active colour.
        if(firedAndNoRead(alarm, _readAlarms)){
        	myProductMainBg.setColor(getContext().getResources().getColor(R.color.my_products_li_bg_active));
        }
        else{        	
        	myProductMainBg.setColor(getContext().getResources().getColor(R.color.my_products_li_bg));
        }
        
        // A new rounded white drawable is made for each cell's image container. It is recoloured
        // with the position's placeholder colour when there is no image.
        GradientDrawable bkDrawable = new GradientDrawable();
        
        bkDrawable.setCornerRadius(5);
        bkDrawable.setColor(getContext().getResources().getColor(R.color.white));
        
        if( alarm.getLowImgUrl() != null) {
        	
        	AfterLoadingImage originalProductAfterLoadingImageListener = new AfterLoadingImage(alarm, productImageIV);
        	
        	// Enabled alarms load straight into the view. Disabled ones load through
        	// AfterLoadingImage, which grays the bitmap before setting it.
        	if(!alarmDisabled(alarm)){
        		ImageLoading.defaultLoad(alarm.getLowImgUrl(), productImageIV);
        	}
        	else{
        		// On this path the view only gets an image in onLoadingComplete. A failed or
        		// cancelled load leaves it as inflated.
        		ImageLoading.defaultLoad(alarm.getLowImgUrl(), originalProductAfterLoadingImageListener);
        	}
        }
        else{
			productImageIV.setVisibility(View.GONE);
			noImageText.setVisibility(View.VISIBLE);
            // The colour comes from getColor, so the same position shows the same colour every
            // time it is redrawn.
            bkDrawable.setColor(getColor(position));
        }
        productImageContainerLL.setBackground(bkDrawable);

        /*
         * 2. Seteamos titulo
         */

        productNameTV.setText(alarm.getProductName());
        
        if(firedAndNoRead(alarm, _readAlarms)){
        	productNameTV.setTextColor(getContext().getResources().getColor(R.color.white));        	
        }
        else{        	
        	productNameTV.setTextColor(getContext().getResources().getColor(R.color.black));
        }
        
        /*
         * 3 Obtenemos los layouts que caracterizan si cuando
         * pedimos los datos la tienda es una o son muchas
         */
        LinearLayout    myProductOneShopLL       = (LinearLayout) cellView.findViewById(R.id.my_products_one_shop_info);
        LinearLayout    myProductMultiShopLL     = (LinearLayout) cellView.findViewById(R.id.my_products_multishop_info);
        

        /*
         *  4. Seteamos textos pie de imagen si instancia simple en tienda 
         */ 
        
        if (isSingleShop(alarm)) {
            // Single-shop mode needs a shop and no multishop. INVISIBLE rather than GONE keeps the
            // hidden layout's space, so card height does not change between modes.
            myProductOneShopLL.setVisibility(View.VISIBLE);
            myProductMultiShopLL.setVisibility(View.INVISIBLE);
            productShopNameTV.setText(alarm.getShop().getName());
            productShopPlaceNameTV.setText(alarm.getShop().getChainName());

            if(firedAndNoRead(alarm, _readAlarms))
            	productShopNameTV.setTextColor(getContext().getResources().getColor(R.color.white));
            else
            	productShopNameTV.setTextColor(getContext().getResources().getColor(R.color.black));
            
            if(firedAndNoRead(alarm, _readAlarms))
            	productShopPlaceNameTV.setTextColor(getContext().getResources().getColor(R.color.white));
            else
            	productShopPlaceNameTV.setTextColor(getContext().getResources().getColor(R.color.black));
            
        } else if (isMultiShop(alarm)) {
            myProductOneShopLL.setVisibility(View.INVISIBLE);
            myProductMultiShopLL.setVisibility(View.VISIBLE);
            // Picks the singular label for exactly one shop and the plural label otherwise. For
            // example, 3 gives "3 " followed by the my_products_shops string.
            if (alarm.getMultiShop().getNumShops() == 1) {
                productShopMultiShopNumTV.setText(alarm.getMultiShop().getNumShops() + " " + getContext().getString(R.string.my_products_shop));
            } else {
                productShopMultiShopNumTV.setText(alarm.getMultiShop().getNumShops() + " " + getContext().getString(R.string.my_products_shops));
            }
            
            if(firedAndNoRead(alarm, _readAlarms))
            	productShopMultiShopNumTV.setTextColor(getContext().getResources().getColor(R.color.white));
            else
            	productShopMultiShopNumTV.setTextColor(getContext().getResources().getColor(R.color.black));
            
        } else {
            // An alarm with both or neither of shop and multishop set shows no shop information at
            // all.
            myProductOneShopLL.setVisibility(View.INVISIBLE);
            myProductMultiShopLL.setVisibility(View.INVISIBLE);
            
        }
        
        /*
         *  5. Seteamos precio
         */ 
        
        String formattedPrice = OtherUtilities.formatPrice(String.valueOf(alarm.getPriceFrom()));	
        // A blank formatted price leaves the price text as inflated. With a shop the plain price
        // format is used, otherwise the "from" format.
        if(!StringUtilities.isBlank(formattedPrice)){

            if(alarm.getShop() != null){
                productPriceTV.setText(getContext().getString(R.string.price_with_money_sym_without_blank,formattedPrice));
            }
            else{
                productPriceTV.setText(getContext().getString(R.string.products_price_from_without_blank,formattedPrice));
            }
        }
        
        // The price alarm icon is hidden by default and shown only when a price threshold exists.
        productPriceAlarmTypeIV.setVisibility(View.INVISIBLE);
        
        if(alarm.getPriceTreshold() != null){
        	productPriceAlarmTypeIV.setImageResource(getPriceIcon(alarm, _readAlarms));
            productPriceAlarmTypeIV.setVisibility(View.VISIBLE);
        }
        
        if(firedAndNoRead(alarm, _readAlarms))
        	productPriceTV.setTextColor(getContext().getResources().getColor(R.color.white));
        else
        	productPriceTV.setTextColor(getContext().getResources().getColor(R.color.black));
        
        
        /*
         *  6. Seteamos disponibilidad
         */
        
        if(alarm.getStock() == null){
        	// A null stock shows the unknown-stock text. Otherwise StockCalcs builds the text
        	// using the few-stock threshold from preferences.
        	productAvainlabilityTV.setText(getContext().getString(R.string.my_products_unknown_stock));
        }
        else{
        	productAvainlabilityTV.setText(StockCalcs.getText(alarm.getStock(),_sharedPreferencesManager.getFewStock()));
        }
        
        GradientDrawable stockTextBackground = (GradientDrawable) ((LayerDrawable)(productAvainlabilityTV.getBackground())).findDrawableByLayerId(R.id.bg_my_products_stock_text_shape);
        
        if(alarmDisabled(alarm)){
        	// Disabled alarms ask StockCalcs for the colour of null stock whatever their real
        	// stock is, while the text above still reflects the real stock.
        	stockTextBackground.setColor(getContext().getResources().getColor(StockCalcs.getColor(null, _sharedPreferencesManager.getFewStock())));
        }
        else{
        	stockTextBackground.setColor(getContext().getResources().getColor(StockCalcs.getColor(alarm.getStock(), _sharedPreferencesManager.getFewStock())));
        }
        
        productAvailabilityTypeIV.setVisibility(View.INVISIBLE);
        
        // A null availability flag is treated as false, so no availability icon is shown.
        if(alarm.getAvailability() != null && alarm.getAvailability()){
        	productAvailabilityTypeIV.setImageResource(getAvailabilityIcon(alarm, _readAlarms));
        	productAvailabilityTypeIV.setVisibility(View.VISIBLE);
        }
        
        /*
         * 7. Saber si esta desactivada
         */
        
        if(alarmDisabled(alarm)){
        	productDisabledIV.setVisibility(View.VISIBLE);
		}
		else{
			productDisabledIV.setVisibility(View.INVISIBLE);
		}
        
        /*
         * X. Devolvemos la celda generada
         */
        
        return cellView;
    }
    
    /**
     * Assigns colours by how many positions are already cached, not by the position itself, so
     * colours follow the order in which rows are first drawn. For example, with 3 colours and rows
     * first drawn at positions 0, 5 and 2, those rows get colours 0, 1 and 2, and the next new
     * position wraps back to colour 0. An entry that is not a colour falls back to transparent.
     */
    public int getColor(int position){
    	
        Integer ret = _colors.get(position);
        
        if(ret == null){
        	TypedArray colors = getContext().getResources().obtainTypedArray(R.array.product_without_image_colors);
            ret = colors.getColor(_colors.size() % colors.length(), (int) Color.TRANSPARENT);
            _colors.put(position, ret);
        }
        
        return ret;
    }
    
    /**
     * Image-loader callback for disabled alarms. It holds the alarm and target view because the
     * loader calls back without them.
     */
    public class AfterLoadingImage implements ImageLoadingListener {
    	
    	private Alarm 		alarm;
    	private ImageView 	image;

		public AfterLoadingImage(Alarm a, ImageView iv){
			
			alarm 	= a;
			image 	= iv;
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			// Disabled state is checked again when loading finishes, using the captured alarm.
			if(alarmDisabled(alarm)){
				image.setImageBitmap(BitmapUtilities.toGrayscale(loadedImage));
			}
			else{
				image.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
    	
    }
    
    /**
     * True when either the price or the availability flag is Boolean.TRUE and the alarm id is not
     * in the read list. A null flag counts as not fired.
     */
    private boolean firedAndNoRead(Alarm a, ArrayList<String> read){
    	
    	return ((a.getPriceTresholdFired() != null && a.getPriceTresholdFired()  ||
        		 a.getAvalabilityFired() != null && a.getAvalabilityFired())) &&
        		 !read.contains(String.valueOf(a.getAlarmId()));
    }
    
    /**
     * Any issue flag that is TRUE makes the alarm disabled. Null flags are ignored, so both null
     * gives false.
     */
    private boolean alarmDisabled(Alarm a){
    	
    	boolean ret = false;
    	
    	if(a.getProductIssue() != null && a.getShopIssue() != null){
			ret = a.getProductIssue() || a.getShopIssue();
		}
		else if(a.getProductIssue() != null){
			ret = a.getProductIssue();
		}
		else if(a.getShopIssue() != null){
			ret = a.getShopIssue();
		}
		
		return ret;
    }
    
    private boolean isSingleShop(Alarm a){
    	// Exactly one of shop and multishop must be set. When both or neither are set,
    	// isSingleShop and isMultiShop both return false.
    	return a.getShop() != null && a.getMultiShop() == null ;
    }
    
    private boolean isMultiShop(Alarm a){
    	return a.getShop() == null && a.getMultiShop() != null;
    }
    
    // Seleccionar el drawable correspondiente al tipo de alarma y su estado
    private int getPriceIcon(Alarm a, ArrayList<String> read){
    	
    	int ret;

    	// The choice is made on three levels: unread-fired highlight gives "activa" or "inactiva",
    	// the price flag itself gives "accionada", and any alarm that is not single-shop,
    	// including one with neither shop field, gets "_multi". For example, an unread alarm that
    	// fired only on availability, in a single shop, gets ic_alarma_activa_precio.
    	if(firedAndNoRead(a, read)){

        	// A null getPriceTresholdFired counts as not fired.
        	if(a.getPriceTresholdFired() != null && a.getPriceTresholdFired()){
        		if(isSingleShop(a)){
        			ret = R.drawable.ic_alarma_accionada_activa_precio;
        		}
        		else {
        			ret = R.drawable.ic_alarma_accionada_activa_precio_multi;
        		}
        	}
        	else{
        		if(isSingleShop(a)){
        			ret = R.drawable.ic_alarma_activa_precio;
        		}
        		else{
        			ret = R.drawable.ic_alarma_activa_precio_multi;
        		}
        	}
        	
    	}
    	else{
        	
        	// Here too a null fired flag counts as not fired.
        	if(a.getPriceTresholdFired() != null && a.getPriceTresholdFired()){
        		if(isSingleShop(a)){
        			ret = R.drawable.ic_alarma_accionada_inactiva_precio;
        		}
        		else {
        			ret = R.drawable.ic_alarma_accionada_inactiva_precio_multi;
        		}
        	}
        	else{
        		if(isSingleShop(a)){
        			ret = R.drawable.ic_alarma_inactiva_precio;
        		}
        		else{
        			ret = R.drawable.ic_alarma_inactiva_precio_multi;
        		}
        	}
    	}
   
    	return ret;
    	
    }
    
    // Seleccionar el drawable correspondiente al tipo de alarma y su estado
    private int getAvailabilityIcon(Alarm a, ArrayList<String> read){
    	// Mirrors getPriceIcon, but the "accionada" level is decided by the availability flag
    	// instead of the price flag.
    	int ret;
    	
    	if(firedAndNoRead(a, read)){

    		// A null getAvalabilityFired counts as not fired.
    		if(a.getAvalabilityFired() != null && a.getAvalabilityFired()){
    			if(isSingleShop(a)){
    	    		ret = R.drawable.ic_alarma_accionada_activa_disponibilidad;
    			}
    			else {
    				ret = R.drawable.ic_alarma_accionada_activa_disponibilidad_multi;
    			}
    		}
    		else{
    			if(isSingleShop(a)){
    				ret = R.drawable.ic_alarma_activa_disponibilidad;
    			}
    			else{
    				ret = R.drawable.ic_alarma_activa_disponibilidad_multi;
    			}
    		}
    	  	
    	}
    	else{
    		// Here too a null availability flag counts as not fired, so the icon is chosen from
    		// the non-"accionada" set.
    		if(a.getAvalabilityFired() != null && a.getAvalabilityFired()){
    			if(isSingleShop(a)){
    	    		ret = R.drawable.ic_alarma_accionada_inactiva_disponibilidad;
    			}
    			else {
    				ret = R.drawable.ic_alarma_accionada_inactiva_disponibilidad_multi;
    			}
    		}
    		else{
    			if(isSingleShop(a)){
    				ret = R.drawable.ic_alarma_inactiva_disponibilidad;
    			}
    			else{
    				ret = R.drawable.ic_alarma_inactiva_disponibilidad_multi;
    			}
    		}
    	}
   
    	return ret;    	
    }
}
