/*
 * Persists the app's settings in one private SharedPreferences file and rebuilds them on read.
 * Every getter and setter opens that file through the stored Context on each call, and each setter
 * writes through an Editor and returns the result of commit(), so the caller learns whether the
 * write reached storage. Shop and town are stored as groups of separate keys and read back as
 * objects, with -1 in the id key meaning none is chosen. The search range resolves to a system
 * value or a per-user value depending on whether a session token is stored.
 */
package es.norverex.android.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import es.norverex.android.domain.Account;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.Town;

import java.util.Date;

/** Class to wrap shared preferences data.  */
public class SharedPreferencesManager {

    /**
     * Name of the preferences file; every method opens this same file with MODE_PRIVATE, so all
     * keys below share one namespace and two constants holding the same string would overwrite
     * each other.
     */
    public static final String PREFS_NAME = "OnairPrefs";

    /**
     * An install that never called setFirstBoot reports isFirstBoot as true because of this
     * default.
     */
    public static final boolean PREFS_DEFAULT_FIRST_BOOT = true;
    public static final String PREFS_KEY_FIRST_BOOT = "first-boot";

    public static final String PREFS_KEY_SYSTEM_RANGE = "range";
    /**
     * Fallback returned by getSystemRange when no system range was stored, so a fresh install that
     * is logged out gets a range of 30.
     */
    public static final int PREFS_DEFAULT_SYSTEM_RANGE = 30;

    /**
     * Marks the user range as never set; isUserRangeInitialized tests exactly this value, so a
     * stored -1 also counts as uninitialized.
     */
    public static final int PREFS_DEFAULT_USER_RANGE = -1;
    public static final String PREFS_KEY_USER_RANGE = "range-user";

    // shop
    public static final int PREFS_DEFAULT_SHOP_ID = -1;
    /**
     * getShop returns null while this key holds -1 or is absent, and deleteShop writes -1 here to
     * reach that state.
     */
    public static final String PREFS_KEY_SHOP_ID = "shop-id";
    public static final String PREFS_KEY_SHOP_NAME = "shop-name";
    public static final int PREFS_DEFAULT_CHAIN_ID = -1;
    public static final String PREFS_KEY_SHOP_CHAIN_ID = "shop-chain-id";
    public static final String PREFS_KEY_SHOP_CHAIN_NAME = "shop-chain-name";
    public static final String PREFS_KEY_SHOP_CHAIN_LOGO_HEADER = "shop-logo-header";
    public static final String PREFS_KEY_SHOP_SEARCH_BY_BARCODE = "shop-search-barcode";
    public static final String PREFS_KEY_SHOP_SEARCH_BY_TEXT = "shop-search-text";
    public static final String PREFS_KEY_SHOP_SEARCH_BY_CATEGORY = "shop-search-category";

    // town
    public static final int PREFS_DEFAULT_TOWN_ID = -1;
    /**
     * getTown returns null while this key holds -1 or is absent, which is what isTownSelected
     * checks.
     */
    public static final String PREFS_KEY_TOWN_ID = "town-id";
    public static final String PREFS_KEY_TOWN_NAME = "town-name";
    public static final String PREFS_KEY_TOWN_LAT = "town-lat";
    public static final String PREFS_KEY_TOWN_LON = "town-lon";

    //Account
    public static final String PREFS_KEY_USER_MAIL = "user-mail";
    public static final String PREFS_KEY_USER_GENRE = "user-genre";
    /**
     * With a null default an unset genre reaches Boolean.valueOf as null and comes back as false.
     */
    public static final String PREFS_DEFAULT_USER_GENRE = null;

    public static final int PREFS_DEFAULT_APP_VERSION = 1;
    public static final String PREFS_KEY_APP_VERSION = "app-version";

    public static final String PREFS_DEFAULT_DEVICE_ID = "";
    public static final String PREFS_KEY_DEVICE_ID = "android-id";

    public static final String PREFS_DEFAULT_PUSH_ID = "";
    public static final String PREFS_KEY_PUSH_ID = "device-id";

    /**
     * Null default means no token is stored until setUserSessionId is called; isUserLoggedIn
     * reports a login only when StringUtilities.isBlank rejects the stored value.
     */
    public static final String PREFS_DEFAULT_USER_SESSION_ID = null;
    public static final String PREFS_KEY_USER_SESSION_ID = "user-token";

    /**
     * Threshold returned by getFewStock when setFewStock has never stored one.
     */
    public static final int PREFS_DEFAULT_FEW_STOCK = 15;
    public static final String PREFS_KEY_FEW_STOCK = "few-stock";

    /**
     * Read alarms are kept as a single string, empty until setReadAlarms stores one.
     */
    public static final String PREFS_DEFAULT_READ_ALARMS = "";
    public static final String PREFS_KEY_READ_ALARMS = "read-alarms";

    /**
     * The key string itself is "false"; it holds the boolean written by setAccountCompleted and
     * read by getAccountCompleted with default false.
     */
    public static final String PREFS_KEY_ACCOUNT_IS_COMPLETED = "false";

    /**
     * The key string itself is "0"; it holds the int counter used by the frequently-used methods.
     */
    public static final String PREFS_KEY_FREQUENTLY_USED = "0";

    /**
     * Last timestamp used for alarms synchronization.
     */
    public static final String PREFS_ALARM_LAST_SYNC = "alarm-last-sync";

    /**
     * Stores a tab index; getActiveTab returns 0 when none is stored.
     */
    public static final String PREFS_ACTIVE_TAB = "active-tab";



    /**
     * Kept only to open the preferences file on each call; no SharedPreferences instance is held
     * in a field.
     */
    private Context _context;

    public SharedPreferencesManager(Context context){
        _context = context;
    }

    public boolean isTownSelected() {
        return getTown() != null;
    }

    /**
     * Logged in means a session token is stored and StringUtilities.isBlank does not report it as
     * blank.
     */
    public boolean isUserLoggedIn() { return !StringUtilities.isBlank(getUserSessionId()); }

    public boolean isUserRangeInitialized() {
        return getUserRange() != -1;
    }

    /**
     * Picks the user's own range only when both a session exists and a user range was stored; e.g.
     * logged out with user range 50 gives the system range (30 by default), while logged in with
     * user range 50 gives 50.
     */
    public int getRange(){
        boolean loggedIn = isUserLoggedIn();
        boolean userRangeInitialized = isUserRangeInitialized();
        // Either condition failing selects the system range, so a logged-in user without a stored
        // user range still gets the system value.
        int range = !loggedIn || !userRangeInitialized ? getSystemRange() : getUserRange() ;
        return range ;
    }

    private int getSystemRange() {
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(PREFS_KEY_SYSTEM_RANGE, PREFS_DEFAULT_SYSTEM_RANGE);
    }

    private int getUserRange() {
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(PREFS_KEY_USER_RANGE, PREFS_DEFAULT_USER_RANGE);
    }

    public boolean isFirstBoot() {
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(PREFS_KEY_FIRST_BOOT, PREFS_DEFAULT_FIRST_BOOT);
    }
    /**
     * commit() writes synchronously on the calling thread and its boolean is passed straight back.
     */
    public boolean setFirstBoot(boolean value) {
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_KEY_FIRST_BOOT, value);
        return editor.commit();
    }

    public boolean setShop(Shop shop){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_KEY_SHOP_ID, shop.getShopId());
        editor.putString(PREFS_KEY_SHOP_NAME, shop.getName());
        editor.putInt(PREFS_KEY_SHOP_CHAIN_ID, shop.getChainId());
        editor.putString(PREFS_KEY_SHOP_CHAIN_NAME, shop.getChainName());
        editor.putString(PREFS_KEY_SHOP_CHAIN_LOGO_HEADER, shop.getChainLogoHeader());
        // The shop's search flags are Boolean objects; a null flag is stored as false, so getShop
        // can never tell null apart from false.
        editor.putBoolean(PREFS_KEY_SHOP_SEARCH_BY_BARCODE, shop.getSearchByBarcode() == null? false : shop.getSearchByBarcode());
        editor.putBoolean(PREFS_KEY_SHOP_SEARCH_BY_TEXT, shop.getSearchByText() == null? false : shop.getSearchByText());
        editor.putBoolean(PREFS_KEY_SHOP_SEARCH_BY_CATEGORY, shop.getSearchByChainCategory() == null? false : shop.getSearchByChainCategory());
        return editor.commit();
    }

    /**
     * Overwrites each shop key with its "none" value instead of removing it; the -1 id is what
     * makes getShop return null afterwards.
     */
    public boolean deleteShop(){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_KEY_SHOP_ID, -1);
        editor.putString(PREFS_KEY_SHOP_NAME, null);
        editor.putInt(PREFS_KEY_SHOP_CHAIN_ID, -1);
        editor.putString(PREFS_KEY_SHOP_CHAIN_NAME, null);
        editor.putString(PREFS_KEY_SHOP_CHAIN_LOGO_HEADER, null);
        editor.putBoolean(PREFS_KEY_SHOP_SEARCH_BY_BARCODE, false);
        editor.putBoolean(PREFS_KEY_SHOP_SEARCH_BY_TEXT, false);
        editor.putBoolean(PREFS_KEY_SHOP_SEARCH_BY_CATEGORY, false);
        return editor.commit();
    }

    public Shop getShop() {
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int shopId = settings.getInt(PREFS_KEY_SHOP_ID, PREFS_DEFAULT_SHOP_ID);
        String name = settings.getString(PREFS_KEY_SHOP_NAME, null);
        int chainId = settings.getInt(PREFS_KEY_SHOP_CHAIN_ID, PREFS_DEFAULT_CHAIN_ID);
        String chainName = settings.getString(PREFS_KEY_SHOP_CHAIN_NAME, null);
        String chainLogoHeader = settings.getString(PREFS_KEY_SHOP_CHAIN_LOGO_HEADER, null);
        boolean searchByBarcode = settings.getBoolean(PREFS_KEY_SHOP_SEARCH_BY_BARCODE, false);
        boolean searchByText = settings.getBoolean(PREFS_KEY_SHOP_SEARCH_BY_TEXT, false);
        boolean searchByCategory = settings.getBoolean(PREFS_KEY_SHOP_SEARCH_BY_CATEGORY, false);
        Shop shop = new Shop();
        shop.setShopId(shopId);
        shop.setName(name);
        shop.setChainId(chainId);
        shop.setChainName(chainName);
        shop.setChainLogoHeader(chainLogoHeader);
        shop.setSearchByBarcode(searchByBarcode);
        shop.setSearchByText(searchByText);
        shop.setSearchByChainCategory(searchByCategory);
        // The Shop is built in full either way, but a -1 id discards it and returns null, so
        // callers only ever see a shop whose id was stored.
        return shopId == -1? null : shop;
    }

    /**
     * Latitude and longitude are stored as float values, so reading them back yields float
     * precision.
     */
    public boolean setTown(Town town){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_KEY_TOWN_ID, town.getId());
        editor.putString(PREFS_KEY_TOWN_NAME, town.getName());
        editor.putFloat(PREFS_KEY_TOWN_LAT, town.getLatitude());
        editor.putFloat(PREFS_KEY_TOWN_LON, town.getLongitude());
        return editor.commit();
    }

    public Town getTown(){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int id = settings.getInt(PREFS_KEY_TOWN_ID, PREFS_DEFAULT_TOWN_ID);
        String name = settings.getString(PREFS_KEY_TOWN_NAME, null);
        // The -1 coordinate fallback only applies when the keys are absent; setTown writes them
        // together with the id.
        float lat = settings.getFloat(PREFS_KEY_TOWN_LAT, -1);
        float lon = settings.getFloat(PREFS_KEY_TOWN_LON, -1);
        Town town = new Town();
        town.setId(id);
        town.setName(name);
        town.setLatitude(lat);
        town.setLongitude(lon);

        // Same rule as getShop: a -1 id yields null, which isTownSelected relies on.
        return id == -1? null : town;
    }

    /**
     * Stores range, genre and email from the Account in one commit, so they succeed or fail
     * together.
     */
    public boolean setAccount(Account account) {
        Boolean male = account.getMale();
        Integer userRange = account.getUserRange();
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // A null range leaves any previously stored user range in place rather than resetting it
        // to -1.
        if(userRange != null){
            editor.putInt(SharedPreferencesManager.PREFS_KEY_USER_RANGE, userRange);
        }
        String aux = null;
        if(male != null){
            aux = Boolean.toString(male);
        }
        // Genre is encoded as the text "true", "false" or null; passing null to putString removes
        // the key, so the getters fall back to their null default.
        editor.putString(SharedPreferencesManager.PREFS_KEY_USER_GENRE, aux);
        editor.putString(SharedPreferencesManager.PREFS_KEY_USER_MAIL, account.getEmail());
        return editor.commit();
    }

    public Account getAccount() {
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns -1 when no user range is stored, matching the uninitialized marker used by
        // getRange.
        int userRange = settings.getInt(PREFS_KEY_USER_RANGE, PREFS_DEFAULT_USER_RANGE);
        settings.getString(PREFS_KEY_TOWN_NAME,null);
        String userGenre = settings.getString(SharedPreferencesManager.PREFS_KEY_USER_GENRE, PREFS_DEFAULT_USER_GENRE);
        String email = settings.getString(SharedPreferencesManager.PREFS_KEY_USER_MAIL, "");
        Account a =  new Account();
        a.setUserRange(userRange);
        // Boolean.valueOf yields true only for "true" (ignoring case); "false" and a missing value
        // both become false, so unset and false look the same.
        a.setMale(Boolean.valueOf(userGenre));
        a.setEmail(email);
        return  a;
    }


    public boolean setSystemRange(int range){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_KEY_SYSTEM_RANGE, range);
        return editor.commit();
    }


    public boolean setUserRange(int range){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_KEY_USER_RANGE, range);
        return editor.commit();
    }


    /**
     * Uses the same text encoding as setAccount, so either setter can be read back by getUserGenre
     * or getAccount.
     */
    public boolean setUserGenre(Boolean male){
        String genre = null;
        if(male != null){
            genre = Boolean.toString(male);
        }
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SharedPreferencesManager.PREFS_KEY_USER_GENRE, genre);
        return editor.commit();
    }

    public Boolean getUserGenre(){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns a Boolean but never null: an absent key gives false through Boolean.valueOf.
        return Boolean.valueOf(settings.getString(SharedPreferencesManager.PREFS_KEY_USER_GENRE, PREFS_DEFAULT_USER_GENRE));
    }

    public boolean setEmail(String mail){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SharedPreferencesManager.PREFS_KEY_USER_MAIL, mail);
        return editor.commit();
    }

    /**
     * Returns an empty string, not null, when no email is stored.
     */
    public String getEMAIL(){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(SharedPreferencesManager.PREFS_KEY_USER_MAIL, "");
    }

    public boolean setFewStock(int few){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SharedPreferencesManager.PREFS_KEY_FEW_STOCK, few);
        return editor.commit();
    }

    public int getFewStock(){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(PREFS_KEY_FEW_STOCK, PREFS_DEFAULT_FEW_STOCK);
    }

    public boolean setDeviceId(String deviceId){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SharedPreferencesManager.PREFS_KEY_DEVICE_ID, deviceId);
        return editor.commit();
    }

    /**
     * Returns an empty string when setDeviceId has never stored a value.
     */
    public String getDeviceId(){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(SharedPreferencesManager.PREFS_KEY_DEVICE_ID, PREFS_DEFAULT_DEVICE_ID);
    }

    public boolean setPushId(String pushId){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SharedPreferencesManager.PREFS_KEY_PUSH_ID, pushId);
        return editor.commit();
    }
    /**
     * Returns an empty string when setPushId has never stored a value.
     */
    public String getPushId(){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(SharedPreferencesManager.PREFS_KEY_PUSH_ID, PREFS_DEFAULT_PUSH_ID);
    }

    public boolean setAppVersion(int version){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SharedPreferencesManager.PREFS_KEY_APP_VERSION, version);
        return editor.commit();

    }

    /**
     * Returns 1 when setAppVersion has never stored a value.
     */
    public int getAppVersion(){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(SharedPreferencesManager.PREFS_KEY_APP_VERSION, PREFS_DEFAULT_APP_VERSION);
    }

    /**
     * Writing a token here changes isUserLoggedIn and therefore which range getRange returns.
     */
    public boolean setUserSessionId(String id) {
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SharedPreferencesManager.PREFS_KEY_USER_SESSION_ID, id);
        return editor.commit();
    }

    public String getUserSessionId () {
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(PREFS_KEY_USER_SESSION_ID, PREFS_DEFAULT_USER_SESSION_ID);
    }

    public boolean setReadAlarms(String items){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SharedPreferencesManager.PREFS_KEY_READ_ALARMS, items);
        return editor.commit();
    }

    /**
     * The stored string is returned exactly as setReadAlarms saved it, with an empty string when
     * none was saved.
     */
    public String getReadAlarms(){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(SharedPreferencesManager.PREFS_KEY_READ_ALARMS, PREFS_DEFAULT_READ_ALARMS);
    }

    public boolean setFrequentlyUsed(int items){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_KEY_FREQUENTLY_USED, items);
        return editor.commit();
    }

    public int getFrequentlyUsed() {
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(PREFS_KEY_FREQUENTLY_USED, 0);
    }

    /**
     * Read and write are two separate preference operations; e.g. a stored count of 4 is read,
     * incremented to 5 and committed, and an absent count becomes 1.
     */
    public boolean updateFrequentlyUsed() {
        int num = getFrequentlyUsed() + 1;
        return setFrequentlyUsed(num);
    }

    public boolean setAccountCompleted(boolean value){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_KEY_ACCOUNT_IS_COMPLETED, value);
        return editor.commit();
    }

    /**
     * Returns false when setAccountCompleted has never stored a value.
     */
    public boolean getAccountCompleted(){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(PREFS_KEY_ACCOUNT_IS_COMPLETED, false);
    }

    /**
     * Sets the last synchronization timestamp used for alarms.
     * @param value new date
     * @return success
     */
    public boolean setAlarmLastSync (Date value) {
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // A null date clears the stored timestamp so getAlarmLastSync returns null; otherwise the
        // date is stored as text from DateUtilities.getStringDate, which must match the parsing in
        // getAlarmLastSync.
        if (value == null)
            editor.putString(PREFS_ALARM_LAST_SYNC, null);
        else
            editor.putString(PREFS_ALARM_LAST_SYNC, DateUtilities.getStringDate(value));

        return editor.commit();
    }

    /**
     * Gets the last synchronization date for alarms. If none, get null.
     */
    public Date getAlarmLastSync () {
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        String value = settings.getString(PREFS_ALARM_LAST_SYNC, null);
        Date date = null;

        // Parsing runs only when a string was stored; a missing key skips
        // DateUtilities.getDateFromString and returns null.
        if (value != null) {
            date = DateUtilities.getDateFromString(value);
        }

        return date;
    }

    public boolean setActiveTab(int value){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_ACTIVE_TAB, value);
        return editor.commit();
    }

    public int getActiveTab(){
        SharedPreferences settings = this._context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(PREFS_ACTIVE_TAB, 0);
    }
}
