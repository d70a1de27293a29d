/*
 * Sends Flurry analytics events for shop views, searches, product lookups, scans and filtered
 * searches, each with a map of string parameters keyed by the constants at the end of the class.
 * Every logging method fills a fresh HashMap and passes it with a fixed event name to
 * FlurryAgent.logEvent, then writes that event name to the debug log. The list methods loop over
 * their input and call logEventWithShop once per shop. logEventShopWithUser identifies the user by
 * the md5 helper's hex digest of the account email. Missing optional inputs are replaced by
 * placeholders such as "unknown", "All" or empty strings.
 */
package es.norverex.android;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import es.norverex.android.domain.Account;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.ShopWithModels;
import es.norverex.android.modules.filters.CategoryValue;
import es.norverex.android.modules.filters.ChainValue;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.modules.filters.filters.BrandsFilter;
import es.norverex.android.modules.filters.filters.CategoryFilter;
import es.norverex.android.modules.filters.filters.ChainsFilter;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.utilities.StringUtilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticReports {

    /**
     * Logs one separate "Shop printed" event per list element, in list order; an empty list logs
     * nothing.
     */
    public static void logEventWithShops(List<Shop> shops, String viewName) {
        for (int i = 0; i < shops.size(); i++) {
            Shop shop = shops.get(i);
            logEventWithShop(shop, viewName);
        }
    }

    /**
     * Builds a throwaway Shop holding only the name and chain name, which are the only Shop fields
     * logEventWithShop reads, and logs one event per element.
     */
    public static void logEventWithShopsWithModels(List<ShopWithModels> shops, String viewName) {
        for (int i = 0; i < shops.size(); i++) {
            ShopWithModels shop = shops.get(i);
            Shop shop_ = new Shop();
            shop_.setName(shop.getName());
            shop_.setChainName(shop.getChainName());
            logEventWithShop(shop_, viewName);
        }
    }

    /**
     * Records that a shop was shown in the given view; shop must be non-null because its getters
     * are called directly.
     */
    public static void logEventWithShop(Shop shop, String viewName) {
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put(KEY_SHOP, shop.getName());
        eventParams.put(KEY_CHAIN_NAME, shop.getChainName());
        eventParams.put(KEY_VIEW,  viewName);
        FlurryAgent.logEvent("Shop printed", eventParams);
        Log.d("FlurryAgent:", "Shop printed");
    }

    /**
     * Same shop and chain parameters as logEventWithShop but without a view, under a separate
     * event name.
     */
    public static void logEventShopSelected(Shop shop) {
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put(KEY_SHOP, shop.getName());
        eventParams.put(KEY_CHAIN_NAME, shop.getChainName());
        FlurryAgent.logEvent("Shop selected on tab On Shops", eventParams);
        Log.d("FlurryAgent:", "Shop selected on tab On Shops");
    }

    /**
     * Logs the same "Shop printed" event name as logEventWithShop, but with a User parameter in
     * place of View.
     */
    public static void logEventShopWithUser(Shop shop, Account accountInfo) {
        // Hashing means the event carries a hex digest of the email rather than the address
        // itself; a null email fails inside md5 when getBytes is called.
        String accountId = AnalyticReports.md5(accountInfo.getEmail());
        if (accountId != null && accountId != "") {
            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put(KEY_SHOP, shop.getName());
            eventParams.put(KEY_CHAIN_NAME, shop.getChainName());
            eventParams.put(KEY_USER, accountId);
            FlurryAgent.logEvent("Shop printed", eventParams);
            Log.d("FlurryAgent:", "Shop printed");
        }
    }

    /**
     * Term and sector are put into the map exactly as given.
     */
    public static void logEventSearchWithTerm(String term, String sector, String claimType) {
        String type = claimType;
        // A null or blank claim type is reported as "ALL" in capitals, unlike the "All" default
        // used for filtered searches.
        if (StringUtilities.isBlank(type)) {type = "ALL";}
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put(KEY_TERM, term);
        eventParams.put(KEY_SECTOR, sector);
        eventParams.put(KEY_CLAIM_TYPE, type);
        FlurryAgent.logEvent("Search by user", eventParams);
        Log.d("FlurryAgent:", "Search by user");
    }

    /**
     * Shop and Chain here carry the ids passed in, not names, and Novelty and Reduced are the
     * product's values turned into text with String.valueOf.
     */
    public static void logEventWithProduct(Product product, String cityId, String shopId, String chainId, Account account) {
        String reduced = String.valueOf(product.getSale());
        String gender = "unknown";
        // Without an account the gender stays "unknown".
        if (account != null)
            gender = account.getMale() ? "Male" : "Female";
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put(KEY_NAME, product.getTitle());
        eventParams.put(KEY_MODEL, product.getModel());
        eventParams.put(KEY_BRAND, product.getBrand());
        eventParams.put(KEY_NOVELTY, String.valueOf(product.getNovelty()));
        eventParams.put(KEY_REDUCED, String.valueOf(product.getSale()));
        eventParams.put(KEY_CITY, cityId);
        eventParams.put(KEY_GENDER, gender);
        eventParams.put(KEY_SHOP, shopId);
        eventParams.put(KEY_CHAIN_NAME, chainId);
        FlurryAgent.logEvent("Product found", eventParams);
        Log.d("FlurryAgent:", "Product found");
    }

    public static void logEventOnShopWithCategory(String categoryId, String subcategoryId, Shop shop, Account account) {
        String gender = "unknown";
        // Evaluated while gender still holds "unknown", so a blank subcategory id is reported as
        // "unknown" whatever the account's gender; moving this below the gender check would change
        // that.
        String subCategory = StringUtilities.isBlank(subcategoryId)?gender:subcategoryId;
        if (account != null)
            gender = account.getMale() ? "Male" : "Female";
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put(KEY_CATEGORY, categoryId);
        eventParams.put(KEY_SUBCATEGORY, subCategory);
        eventParams.put(KEY_SHOP, shop.getName());
        eventParams.put(KEY_CHAIN_NAME, shop.getChainName());
        eventParams.put(KEY_GENDER, gender);
        FlurryAgent.logEvent("Search products on shop with categories", eventParams);
        Log.d("FlurryAgent:", "Search products on shop with categories");
    }

    public static void logEventTapOnShopWithShop(Shop shop) {
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put(KEY_SHOP, shop.getName());
        eventParams.put(KEY_CHAIN_NAME, shop.getChainName());
        FlurryAgent.logEvent("'En la tienda' user visited", eventParams);
        Log.d("FlurryAgent:", "'En la tienda' user visited");
    }

    /**
     * Logs a barcode scan with id under the EAN code key; shopSelected must be non-null.
     */
    public static void logEventProductScanned(Shop shopSelected, Product product, String id) {
        String name = "";
        String model = "";
        String brand = "";
        // A scan that matched no product still logs, with empty name, model and brand.
        if (product != null) {
            name = product.getTitle();
            model = product.getModel();
            brand = product.getBrand();
        }
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put(KEY_SHOP, shopSelected.getName());
        eventParams.put(KEY_CHAIN_NAME, shopSelected.getChainName());
        eventParams.put(KEY_EAN_CODE, id);
        eventParams.put(KEY_NAME, name);
        eventParams.put(KEY_MODEL, model);
        eventParams.put(KEY_BRAND, brand);
        FlurryAgent.logEvent("Scanned product", eventParams);
        Log.d("FlurryAgent:", "Scanned product");
    }

    /**
     * A null filterParams logs nothing. Brand, category, subcategory, chain and shop each start at
     * "All" and are replaced only when a filter of the matching type holds a stored value.
     */
    public static void logEventFilterSearchWithStrCity(String cityId, FilterParams filterParams) {
        if (filterParams != null) {
            String brand = "All";
            String category = "All";
            String subCategory = "All";
            String chain = "All";
            String shop = "All";
            // If two filters share a type, the later one in the list wins because each case simply
            // overwrites the variables.
            for (Filter filter : filterParams.getFilters()) {
                // Filters without a type are skipped and leave their parameters at "All".
                if (filter.getType() == null)
                    continue;
                // A failing cast or getter on one filter is reported to CrashReports, and the loop
                // goes on with the next filter, keeping the values already set.
                try {
                    switch (filter.getType()) {
                        case CATEGORY:
                            CategoryValue categoryValue = ((CategoryFilter) filter).getStoredValue();
                            if (categoryValue != null) {
                                // Category and subcategory fall back to "All" separately, so a
                                // stored category with no subcategory gives Category=its name and
                                // Subcategory=All; chain and shop below work the same way.
                                category = categoryValue.getCategory() == null ? "All" : String.valueOf(categoryValue.getCategory().getName());
                                subCategory = categoryValue.getSubCategory() == null ? "All" : String.valueOf(categoryValue.getSubCategory().getName());
                            }
                            break;
                        case BRAND:
                            BrandsFilter brandsFilter = (BrandsFilter) filter;
                            if (brandsFilter.getStoredValue() != null)
                                brand = brandsFilter.getStoredValue();
                            break;
                        case CHAIN:
                            ChainValue chainValue = ((ChainsFilter) filter).getStoredValue();
                            if (chainValue != null) {
                                chain = chainValue.getChain() == null ? "All" : String.valueOf(chainValue.getChain().getName());
                                shop = chainValue.getShop() == null ? "All" : String.valueOf(chainValue.getShop().getName());
                            }
                            break;
                    }
                } catch (Throwable t) {
                    CrashReports.logException(t);
                }
            }
            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put(KEY_BRAND, brand);
            eventParams.put(KEY_CATEGORY, category);
            eventParams.put(KEY_SUBCATEGORY, subCategory);
            eventParams.put(KEY_CHAIN_NAME, chain);
            eventParams.put(KEY_SHOP, shop);
            eventParams.put(KEY_CITY, cityId);
            FlurryAgent.logEvent("Search Filtered", eventParams);
            Log.d("FlurryAgent:", "Search Filtered");
        }
    }

    /**
     * Returns the MD5 digest of the string's bytes, in the platform default charset, as lowercase
     * hex. Each byte is appended through Integer.toHexString of its unsigned value, so 0x0A gives
     * "a" and 0xFF gives "ff", and the result is 16 to 32 characters long. If MD5 is unavailable
     * the stack trace is printed and an empty string is returned.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parameter names used as keys in the Flurry event maps; changing one changes the name under
     * which that value is reported.
     */
    public static final String KEY_TERM = "Term";
    public static final String KEY_SHOP = "Shop";
    public static final String KEY_USER = "User";
    public static final String KEY_CATEGORY = "Category";
    public static final String KEY_SUBCATEGORY = "Subcategory";
    public static final String KEY_BRAND = "Brand";
    public static final String KEY_GENDER = "Gender";
    public static final String KEY_CHAIN_NAME = "Chain";
    public static final String KEY_NAME = "Name";
    public static final String KEY_MODEL = "Model";
    public static final String KEY_NOVELTY = "Novelty";
    public static final String KEY_REDUCED = "Reduced";
    public static final String KEY_EAN_CODE = "Ean code";
    public static final String KEY_SECTOR = "Sector";
    public static final String KEY_CLAIM_TYPE = "Claim type";
    public static final String KEY_CITY = "City";
    public static final String KEY_VIEW = "View";
}
