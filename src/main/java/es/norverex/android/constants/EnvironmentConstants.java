package es.norverex.android.constants;

/**
 * Package private so these values are only reached through the public constants classes.
 */
class EnvironmentConstants {
	
	/**
	 * Scheme and host (with port) of the web services; the system properties onair.ws.schema and
	 * onair.ws.host point them elsewhere, e.g. at a local stand-in.
	 */
	static final String WEB_SERVICES_SCHEMA = System.getProperty("onair.ws.schema", "https");
	
	static final String WEB_SERVICES_HOST = System.getProperty("onair.ws.host", "api.example");
	
	static final String WEB_SERVICES_PATH_PREFIX = "/ws";
	
	static final String PROJECT_SENDER = "YOUR_PROJECT_SENDER_ID";
	
	static final String FLURRY_KEY = "YOUR_FLURRY_KEY";

	/**
	 * Exposed through OnairConstants.ENV; changing it here changes the environment the whole app
	 * reports.
	 */
	static final OnairConstants.Environment ENV = OnairConstants.Environment.RELEASE;
	
}
