/*
 * Wraps the filter list of one screen and applies operations across all of it: reset, save,
 * location updates, lookup by type, conversion to web service parameters and building the filter
 * UI. buildWebServiceParams walks the filters in list order and switches on each filter's type to
 * an overload that writes its stored values into a string map. Most overloads put null for unset
 * values, so their keys are still present. The overload that takes coordinates forces a near-me
 * range even when that filter is off. buildFiltersView stacks the filters' views, grouping content
 * under each visible title.
 */
package es.norverex.android.modules.filters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import es.norverex.android.CrashReports;
import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.modules.filters.filters.AvailabilityFilter;
import es.norverex.android.modules.filters.filters.BrandsFilter;
import es.norverex.android.modules.filters.filters.CategoryFilter;
import es.norverex.android.modules.filters.filters.ChainsFilter;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.modules.filters.filters.FilterAbs;
import es.norverex.android.modules.filters.filters.NearMeFilter;
import es.norverex.android.modules.filters.filters.OrderForProductFilter;
import es.norverex.android.modules.filters.filters.OrderForShopsFilter;
import es.norverex.android.modules.filters.filters.PriceFilter;
import es.norverex.android.modules.filters.filters.ProductConditionFilter;
import es.norverex.android.modules.filters.filters.SizeFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterParams {

	//################### Fields ###################

	private List<FilterAbs> _filters;

	//################### Methods ###################

	public FilterParams(List<FilterAbs> filters){

		// A null list is rejected here, so the loops below do not check for it.
		if (filters == null) {
			throw new IllegalArgumentException("filters can't be null");
		}

		_filters = filters;
	}

	// Reset
	public void reset(){

		for (FilterAbs filter : _filters) {
			filter.reset( true );
		}
	}

	// Save
	public void save(){

		for (FilterAbs filter : _filters) {
			filter.save();
		}
	}

	// Location
	public void updateLocation(Location location){

		// Every filter gets the location, whatever its type.
		for (FilterAbs filter : _filters) {
			filter.onLocationChanged(location);
		}
	}

	//################### Finder ###################
	public Filter find( Filter.Type type ) {

		// Returns the first filter whose type is the same enum constant, or null when none
		// matches.
		for (Filter filter : _filters) {
			if( filter.getType() == type ) {
				return filter;
			}
		}

		return null;
	}

	//################### Building WS parameters ###################

	public Map<String, String> buildWebServiceParams() {
		// No fallback is given, so a disabled near-me filter adds no range, lat or lon.
		return buildWebServiceParams( false, null, null, null );
	}

	public Map<String, String> buildWebServiceParams( Float fallbackLatitude, Float fallbackLongitude, Integer defaultRadius ) {
		// When the list holds a near-me filter that is off, range, lat and lon come from these
		// arguments through String.valueOf, so a null argument is sent as the text "null".
		return buildWebServiceParams( true, fallbackLatitude, fallbackLongitude, defaultRadius );
	}

	private Map<String, String> buildWebServiceParams( boolean enforceNearMeFilter, Float fallbackLatitude, Float fallbackLongitude, Integer defaultRadius ) {

		Map<String, String> result = new HashMap<String, String>();

		for (Filter filter : _filters) {

			// Each filter is converted inside its own try, so a failing cast or getter is logged,
			// that filter's keys are left out and the remaining filters still build.
			try {

				if ( filter.getType() == null  ) {

					// Filters without type are skipped

				} else {

					// Types not listed here add nothing. Both order filters write order_by, so if
					// both are present the later one in the list wins.
					switch (filter.getType()) {
						case ORDER_FOR_PRODUCTS:
							filterToWsParam(result, (OrderForProductFilter) filter);
							break;
						case ORDER_FOR_SHOPS:
							filterToWsParam(result, (OrderForShopsFilter) filter);
							break;
						case PRICE:
							filterToWsParam(result, (PriceFilter) filter);
							break;
						case AVAILABILITY:
							filterToWsParam(result, (AvailabilityFilter) filter);
							break;
						case PRODUCT_CONDITION:
							filterToWsParam(result, (ProductConditionFilter) filter);
							break;
						case NEAR_ME:
							filterToWsParam(result, (NearMeFilter) filter, enforceNearMeFilter, fallbackLatitude, fallbackLongitude, defaultRadius );
							break;
						case BRAND:
							filterToWsParam(result, (BrandsFilter) filter);
							break;
						case CHAIN:
							filterToWsParam(result, (ChainsFilter) filter);
							break;
						case CATEGORY:
							filterToWsParam(result, (CategoryFilter) filter);
							break;
						case SIZE:
							filterToWsParam(result, (SizeFilter) filter);
							break;
					}
				}

			} catch (Throwable exception) {
				CrashReports.logException(exception);
			}
		}

		return result;
	}

	private void filterToWsParam(Map<String, String> wsParams, OrderForProductFilter filter) {

		String paramName = "order_by";

		OrderForProductFilter.Value filterValue = filter.getStoredValue();

		// An unset order still writes order_by with a null value, so the key is present.
		if (filterValue != null){

			switch(filterValue){

				case PRICE_ASC:
					wsParams.put( paramName, "ASCENDENT");
					break;

				case PRICE_DESC:
					wsParams.put( paramName, "DECENDENT" );
					break;

				case RELEVANCE:
					wsParams.put( paramName, "RELEVANCE" );
					break;
			}

		}else{
			wsParams.put( paramName, null );
		}
	}

	private void filterToWsParam(Map<String, String> wsParams, OrderForShopsFilter filter) {

		String paramName = "order_by";

		OrderForShopsFilter.Value filterValue = filter.getStoredValue();

		if (filterValue != null){

			switch(filterValue){

				case MODEL_ASC:
					wsParams.put( paramName, "ASCENDENT" );
					break;

				case MODEL_DESC:
					wsParams.put( paramName, "DECENDENT" );
					break;

				case CLOSEST:
					wsParams.put( paramName, "CLOSEST" );
					break;
			}

		}else{
			wsParams.put( paramName, null );
		}
	}

	/**
	 * Joins the stored availability values with "|" in list order and skips null entries. For
	 * example, WITH_STOCK then UNKNOWN gives "W_STOCK|UNKNOWN". A null or empty list stores null.
	 */
	private void filterToWsParam(Map<String, String> wsParams, AvailabilityFilter filter){

		filter.getStoredValues();

		String StringConnective;
		String paramValue;

		if ((filter.getStoredValues() == null) || (filter.getStoredValues().isEmpty())){

			paramValue = null;

		}else{

			StringConnective = "";
			for (AvailabilityFilter.Value AvailabilityValue : filter.getStoredValues()){

				String AvailabilityText = null;

				// Sacamos el texto correspondiente al enum guardado.
				if (AvailabilityValue != null){

					switch(AvailabilityValue){

					case WITH_STOCK:
						AvailabilityText = "W_STOCK";
						break;

					case NO_STOCK:
						AvailabilityText = "NO_STOCK";
						break;

					case UNKNOWN:
						AvailabilityText = "UNKNOWN";
						break;

					}

				}

				// Valores separados por "|"
				if (AvailabilityText != null){
					// The separator goes in front of every text after the first, so there is no
					// leading or trailing bar.
					if (!StringConnective.isEmpty()) StringConnective += "|";
					StringConnective += AvailabilityText;
				}

			}

			// If every entry was null, the joined value is an empty string, not null.
			paramValue = StringConnective;

		}

		String paramName = "stock_status";

		wsParams.put( paramName, paramValue );

	}


	private void filterToWsParam(Map<String, String> wsParams, PriceFilter filter) {

		Integer wsParamValue1 = filter.getStoredMaxValue();
		Integer wsParamValue2 = filter.getStoredMinValue();

		// A max at or above OnairConstants.FILTER_MAX_PRICE counts as no upper limit and is sent
		// as null, while one below it is sent as its decimal text. The min has no such ceiling, so
		// a stored 0 is sent as "0".
		if ((wsParamValue1 == null) || (wsParamValue1 >= OnairConstants.FILTER_MAX_PRICE)){
			wsParams.put( "max_price", null );
		}else{
			wsParams.put( "max_price", String.valueOf(wsParamValue1) );
		}

		if (wsParamValue2 == null){
			wsParams.put( "min_price", null );
		}else{
			wsParams.put( "min_price", String.valueOf(wsParamValue2) );
		}

	}

	private void filterToWsParam(Map<String, String> wsParams, ProductConditionFilter filter) {

		String paramName = "claim_type";

		ProductConditionFilter.Value filterValue = filter.getStoredValue();

		if (filterValue != null){
			switch(filterValue){

				case NOVELTIES:
					wsParams.put( paramName, "NOVELTIES" );
					break;

				case SALE:
					wsParams.put( paramName, "SALES" );
					break;

				// Any value other than NOVELTIES and SALE maps to null, the same as an unset
				// value.
				default:
					wsParams.put(paramName, null);
					break;
			}
		}else{
			wsParams.put( paramName, null );
		}

	}

	private void filterToWsParam(Map<String, String> wsParams, NearMeFilter filter, boolean enforceNearMeFilter, Float fallbackLatitude, Float fallbackLongitude, Integer defaultRadius ) {

		NearMeValue filterValue = filter.getStoredValue();

		// When the stored value is enabled, range is always sent, but lat and lon only when both
		// are set. When it is disabled, the fallback arguments apply only if enforced; otherwise
		// nothing is added.
		if( filterValue != null && filterValue.isEnabled() ){

			wsParams.put( "range", String.valueOf( filterValue.getDistance() ) );

			if( filterValue.getLatitude() != null && filterValue.getLongitude() != null ) {
				wsParams.put( "lat", String.valueOf( filterValue.getLatitude() ) );
				wsParams.put( "lon", String.valueOf( filterValue.getLongitude() ) );
			}

		} else {

			// NearMe filter is not enabled but forced
			if( enforceNearMeFilter ) {
				wsParams.put( "range", String.valueOf( defaultRadius ) );
				wsParams.put( "lat", String.valueOf( fallbackLatitude ) );
				wsParams.put( "lon", String.valueOf( fallbackLongitude ) );
			}

		}
	}

	private void filterToWsParam(Map<String, String> wsParams, BrandsFilter filter) {

		String paramName = "brand";

		// The stored value is cast to String; a value of another type throws, and the caller's try
		// catches it.
		String brandName = (String) filter.getStoredValue();

		if (brandName != null){
			wsParams.put( paramName, brandName );
		}else{
			wsParams.put( paramName, null );
		}

	}

	private void filterToWsParam(Map<String, String> wsParams, ChainsFilter filter) {

		String paramName1 = "chain_id";
		String paramName2 = "shop_id";

		ChainValue filterValue = (ChainValue) filter.getStoredValue();

		// A null ChainValue, or a null chain or shop inside it, yields null entries, so both keys
		// are always written.
		String wsParamValue1 = null;
		String wsParamValue2 = null;

		if (filterValue != null){

			wsParamValue1 = (filterValue.getChain() == null) ? null : String.valueOf(filterValue.getChain().getId());
			wsParamValue2 = (filterValue.getShop() == null)  ? null : String.valueOf(filterValue.getShop().getShopId());

		}

		wsParams.put( paramName1, wsParamValue1 );
		wsParams.put( paramName2, wsParamValue2 );
	}

	private void filterToWsParam(Map<String, String> wsParams, SizeFilter filter) {

		String paramName = "size";

		String sizeName = filter.getStoredValue();

		if (sizeName != null){
			wsParams.put( paramName, sizeName );
		}else{
			wsParams.put( paramName, null );
		}

	}

	private void filterToWsParam(Map<String, String> wsParams, CategoryFilter filter) {

		String paramName1 = "category_id";
		String paramName2 = "subcategory_id";

		CategoryValue filterValue = (CategoryValue) filter.getStoredValue();

		// Follows the chain overload: both keys are always written, with null for each missing
		// part.
		String wsParamValue1 = null;
		String wsParamValue2 = null;

		if (filterValue != null){

			wsParamValue1 = (filterValue.getCategory() == null)    ? null : String.valueOf(filterValue.getCategory().getId());
			wsParamValue2 = (filterValue.getSubCategory() == null) ? null : String.valueOf(filterValue.getSubCategory().getId());

		}

		wsParams.put( paramName1, wsParamValue1 );
		wsParams.put( paramName2, wsParamValue2 );
	}

	//################### Gets y Sets ###################
	public List<FilterAbs> getFilters() {
		// Returns the live list, so changes made through it affect later calls.
		return _filters;
	}

	public void setFilters(List<FilterAbs> filters) {
		_filters = filters;
	}

	//################### UI Building ###################
	public View buildFiltersView(Context context, LayoutInflater inflater, ViewGroup container ) {

		// Build the main layout
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		LinearLayout mainLayout = new LinearLayout( context );
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(layoutParams);

		// Populate it
		ViewGroup group = null;
		// group collects the content and description views under the most recent title, and
		// itemsPerFilter counts the content views in it.
		int itemsPerFilter = 0;
		for (FilterAbs filter : _filters) {

			View titleView      = filter.getTitleView(context);
			View contentView    = filter.getContentView(context);
			View descriptionView= filter.getDescriptionView(context);

			// Add a group of views
			if (filter.isTitleVisible() && (titleView != null)) {

				// A visible title closes the open group before starting a new one. Only groups
				// with more than one content view get the rounded box background: a title followed
				// by three filters gets it, a title with one filter does not.
				if (group != null) {
					if( itemsPerFilter > 1 ) {
						group.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_box_rounded_corner));
					}
					mainLayout.addView( group );
				}

				mainLayout.addView( titleView );
				group = (ViewGroup) inflater.inflate( R.layout.view_filter_group, null, false );

				itemsPerFilter = 0;
			}

			// Filters before the first visible title still get a group, which is added with no
			// title view above it.
			if( group == null ) {
				group = (ViewGroup) inflater.inflate( R.layout.view_filter_group, null, false );
			}

			// Add content view
			group.addView( contentView );
			itemsPerFilter++;

			// Add description view
			if (filter.isDescriptionVisible() && (descriptionView != null)) {
				group.addView( descriptionView );
			}
		}

		// Adds the last open group, applying the same more-than-one rule for the background.
		if( group != null ) {
			if (itemsPerFilter > 1) {
				group.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_box_rounded_corner));
			}
			mainLayout.addView( group );
		}

		return mainLayout;
	}
}
