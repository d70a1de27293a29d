/*
 * Holds the fixed values used for web service requests: scheme, host and path prefix, relative
 * action paths, timeouts, the first page number, and enums for claim, booking and stock states.
 * Action paths contain placeholders between colons, such as :shop_id:, that stand for identifiers.
 */
package es.norverex.android.constants;

public class WebServiceConstants {

	/* Device platform */
	public static final String DEVICE_PLATFORM = "ANDROID";
	
	/**
	 * These three values are copied from EnvironmentConstants when the class is initialised, so a
	 * system property set after that point is not seen.
	 */
	public static final String SCHEMA = EnvironmentConstants.WEB_SERVICES_SCHEMA;
	
	public static final String HOST = EnvironmentConstants.WEB_SERVICES_HOST;
	
	/**
	 * PATH_PREFIX starts with a slash and the action paths below do not. Joined with one slash,
	 * /ws and shops/:shop_id: give /ws/shops/:shop_id:.
	 */
	public static final String PATH_PREFIX = EnvironmentConstants.WEB_SERVICES_PATH_PREFIX;
	
	/* Web service available actions */
	
	public static final String ACTION__ACCOUNTS_SIGN_IN = "accounts";

	public static final String ACTION__ACCOUNTS_LOGIN = "app_sessions";
	
	/**
	 * Show and update share one path text here, as do several alarm, booking and search pairs
	 * below, so these constants cannot be told apart by their values.
	 */
	public static final String ACTION__ACCOUNTS_SHOW = "profiles/:session_id:";
	
	public static final String ACTION__ACCOUNTS_UPDATE = "profiles/:session_id:";
	
	public static final String ACTION__ACCOUNTS_RECOVER_PASSWORD = "password_resets";
	
	public static final String ACTION__ACCOUNTS_LOGOUT = "app_sessions/:session_id:";
	
	public static final String ACTION__ACCOUNTS_CREATE_ALARM = "alarms";

	public static final String ACTION__ACCOUNTS_UPDATE_ALARM = "alarms/:alarm_id:";

	public static final String ACTION__ACCOUNTS_DELETE_ALARM = "alarms/:alarm_id:";

	/**
	 * This constant and the next one hold identical alarm shop paths.
	 */
	public static final String ACTION__ACCOUNTS_SHOPS = "alarms/:alarm_id:/shops";

	public static final String ACTION__ACCOUNTS_SHOPS_ALARM = "alarms/:alarm_id:/shops";

	public static final String ACTION__BOOKINGS = "booking/bookings";

	public static final String ACTION__BOOKINGS_CREATE = "booking/bookings";

	public static final String ACTION__BOOKINGS_MODIFY = "booking/bookings/:booking_id";

	public static final String ACTION__CATEGORIES = "categories";
	
	public static final String ACTION__CONTACT = "system/contacts";
	
	public static final String ACTION__TOWNS_SEARCH = "towns/search";
	
	public static final String ACTION__SETTINGS = "settings";
	
	public static final String ACTION__BOOKINGS_INFO = "booking/infos/find";
	
	public static final String ACTION__CHAINS_SHOPS = "chains/:chain_id:/shops";

	public static final String ACTION__CHAINS_ALL = "chains";
	
	public static final String ACTION__SHOPS_SHOW = "shops/:shop_id:";
	
	/**
	 * Paths with two placeholders, like this one, need both the shop and the category identifier
	 * substituted.
	 */
	public static final String ACTION__SHOPS_PRODUCTS_BY_CATEGORY = "shops/:shop_id:/categories/:category_id:/products";
	
	public static final String ACTION__SHOPS_PRODUCTS = "shops/:shop_id:/products";
	
	public static final String ACTION__SHOPS_CATEGORIES = "shops/:shop_id:/categories";
	
	public static final String ACTION__PRODUCT_DETAIL = "products/:product_id:";
	
	public static final String ACTION__SHOPS_AROUND = "inshop/shops_around";
	
	public static final String ACTION__SHOPS_PREDICTIVE_SEARCH = "shops/:shop_id:/products/autocomplete";
	
	public static final String ACTION__SHOPS_PRODUCT_FIND_BY_EAN = "shops/:shop_id:/products/find";

	/**
	 * Unlike the shop-scoped autocomplete and find paths above, these two paths carry no
	 * placeholder.
	 */
	public static final String ACTION__PRODUCTS_PREDICTIVE = "autocomplete";
	
	public static final String ACTION__PRODUCTS_DID_YOU_MEAN = "did_you_mean";
	
	/* Search */
	public static final String ACTION__SEARCHES = "searches";
	
	public static final String ACTION__SEARCHES_SHOW = "searches/:search_token_id:";
	
	public static final String ACTION__SEARCHES_UPDATE = "searches/:search_token_id:";
	
	public static final String ACTION__SEARCHES_FILTERS_SUBCATEGORIES = "searches/:search_token_id:/filters/subcategories";

	public static final String ACTION__SEARCHES_FILTERS_CATEGORIES = "searches/:search_token_id:/filters/categories";
	
	public static final String ACTION__SEARCHES_FILTERS_BRANDS = "searches/:search_token_id:/filters/brands";
	
	public static final String ACTION__SEARCHES_FILTERS_CHAINS = "searches/:search_token_id:/filters/chains";

	public static final String ACTION__SEARCHES_FILTERS_SIZES = "searches/:search_token_id:/filters/sizes";
	
	public static final String ACTION__SEARCHES_FILTERS_SHOPS = "searches/:search_token_id:/filters/shops";
	
	public static final String ACTION__SEARCHES_PRODUCTS_SHOW = "searches/:search_token_id:/products/:product_id:";
	
	public static final String ACTION__SEARCHES_SHOPS = "searches/:search_token_id:/shops";
	
	public static final String ACTION__SEARCHES_SHOP_PRODUCTS = "searches/:search_token_id:/shops/:shop_id:/products";
	
	public static final String ACTION__SEARCHES_PRODUCT_SHOPS = "searches/:search_token_id:/products/:product_id:/shops";
	
	/**
	 * This is the deepest search path, carrying search token, product and shop placeholders in
	 * that order.
	 */
	public static final String ACTION__SEARCHES_PRODUCT_SHOP = "searches/:search_token_id:/products/:product_id:/shops/:shop_id:";

	public static final String ACTION__SEND_EMAIL_CONFIRMATION = "send_email_confirmation";
	
	/* Request read timeout */
	public static final long READ_TIMEOUT = 10;
	
	/* Request write timeout */
	public static final long WRITE_TIMEOUT = 10;

	/* Connection timeout */
	public static final long CONNECTION_TIMEOUT = 10;
	
	/* Initial page */
	public static final int FIRST_PAGE = 1;
	
	/* Claim type */
	public enum ClaimType {
		/**
		 * Declaration order fixes each constant's ordinal and compareTo result, so adding or
		 * reordering constants here changes anything derived from them.
		 */
		NOVELTIES,
		SALES;
	}

	/* Booking status */
	public enum BookingStatus {
		/**
		 * The same ordering rule applies to these twelve booking states: their positions set their
		 * ordinal values.
		 */
		PENDING_ACCEPT,
		PREACCEPT_CONDITIONS,
		PREACCEPT_AND_REFUSED,
		ACCEPT_PICKUP_PENDING,
		CANCELED,
		DELIVERED,
		DELIVERED_PRODUCT_CHANGED,
		COME_IN_NOT_DELIVERED,
		SHOP_REJECTED,
		SHOP_NOT_RESPOND,
		CANCELED_FOR_DEADLINE,
		REFUSED_FOR_PRECONDITIONS_DEADLINE;
	}
	/**
	 * The position of these four stock states likewise sets their ordinals and their natural
	 * order.
	 */
	public enum StockStatus {
		ANY,
		W_STOCK,
		NO_STOCK,
		UNKNOWN;
	}
}
