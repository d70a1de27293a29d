package es.norverex.android.constants;

public class OnairConstants {
	
	/* Type of alarm */
	public enum AlarmType {
		UNI_SHOP,
		MULTI_SHOP;
	}
	
	public enum Environment {
		DEBUG,
		BETA,
		RELEASE
	}
	
	/* Type of filter group */
	public enum FilterGroup {
		SEARCH_PRODUCTS,
		SEARCH_SHOPS;
	}
	
	/* Alarm step for price */
	public static final double ALARM_PRICE_STEP = 0.25;
	
	/* Alarm min price */
	public static final double ALARM_MIN_PRICE = 0.1;
	
	/* Filter step for price */
	public static final double FILTER_PRICE_STEP = 100;
	
	/* Write timeout */
	public static final int WRITE_TIMEOUT = 750;
	
	/* Map marker weight */
	public static final float MAP_MAX_WEIGHT = 100;
	/**
	 * Marker weights run from 25 to 100, with 50 in the middle.
	 */
	public static final float MAP_MID_WEIGHT = 50;
	public static final float MAP_MIN_WEIGHT = 25;
	
	/* Map */
	public static final int MAP_ZOOM_LEVEL = 13;
	public static final int MAP_ANIMATION_DURATION = 200;
	
	/* Value for false */
	public static final int FALSE = 0;

	/* Value for true */
	public static final int TRUE = 1;
	
	/* Array separator */
	public static final String ARRAY_SEPARATOR = ",";
	
	/* Environment fields */
	
	/* Project sender */
	public static final String PROJECT_SENDER = EnvironmentConstants.PROJECT_SENDER;
	
	/* Analytics key */
	public static final String ANALYTICS_KEY = EnvironmentConstants.FLURRY_KEY;
	
	/* Environment */
	public static final Environment ENV = EnvironmentConstants.ENV;
	
	/* Product search max products suggested*/
	public static final int PRODUCT_SEARCH_MAX_SUGGESTED = 100;
	
	/* Waite for better location timeout */
	public static final int WAITE_LOCATION_TIMEOUT = 5000;

	/* Product list max pages */
	public static final int PRODUCT_LIST_MAX_PAGES = 25;
	
	/* Max range */
	public static final Integer MAX_RANGE_VALUE = 50;
	
	/* Max price */
	public static final Integer FILTER_MAX_PRICE = 10000;

	/* Min price */
	public static final Integer FILTER_MIN_PRICE = 0;

	/* Near me distance */
	public static final Integer FILTER_NEAR_ME_DISTANCE = MAX_RANGE_VALUE;

	/* Gallery size */
	public static final int GALLERY_SIZE = 12;
	
	/* Position of My Products in menu */
	public static final int MY_PRODUCTS_POSITION = 2;
	
	/* Position of More in menu */
	public static final int MORE_POSITION = 4;

	/* Entity alarm */
	public static final String ENTITY_ALARM = "Alarm";

	/* Entity booking */
	public static final String ENTITY_BOOKING = "Booking";
	
	/* Notification id */
	public static final int NOTIFICATION_ID = 1;
	
}
