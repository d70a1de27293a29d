/*
 * The work behind the API stand-in (see ApiServer): every endpoint of ../shared/api.md over the
 * data of api-data.json, kept in memory, with accounts, sessions, searches, alarms and bookings
 * changed by the calls.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class Backend {

    private static final int PAGE_ITEMS = 10;
    private static final int TOWN_PAGE_ITEMS = 5;
    private static final long DAY = 24L * 3600 * 1000;

    private static final Set<String> PATH_WORDS = new java.util.HashSet<String>(Arrays.asList("accounts", "app_sessions",
            "profiles", "password_resets", "alarms", "shops", "booking", "infos", "find", "bookings", "chains", "system",
            "contacts", "send_email_confirmation", "autocomplete", "did_you_mean", "searches", "products", "filters",
            "brands", "sizes", "categories", "subcategories", "settings", "inshop", "shops_around", "towns", "search"));

    private final ApiServer _server;
    private final JsonObject _data;
    private final Map<String, Integer> _sessions = new HashMap<String, Integer>();
    private final Map<Integer, JsonObject> _searches = new HashMap<Integer, JsonObject>();
    private final List<JsonObject> _contactMessages = new ArrayList<JsonObject>();
    private int _nextId = 1000;

    Backend(ApiServer server) {
        _server = server;
        try {
            _data = JsonParser.parseString(new String(ApiServer.readResource("api-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /* ---------------------------------------------------------------- routing */

    synchronized JsonObject handle(String method, List<String> s, Map<String, String> q) {
        StringBuilder route = new StringBuilder(method).append(' ');
        for (int i = 0; i < s.size(); i++) {
            // every segment that is not a word of the API is a value: an id, a token, a session
            route.append(i == 0 ? "" : "/").append(PATH_WORDS.contains(s.get(i)) ? s.get(i) : "#");
        }
        switch (route.toString()) {
            case "POST accounts": return signUp(q);
            case "POST app_sessions": return login(q);
            case "DELETE app_sessions/#": return logout(s.get(1));
            case "GET profiles/#": return profile(s.get(1));
            case "PUT profiles/#": return updateProfile(s.get(1), q);
            case "POST password_resets": return passwordReset(q);
            case "POST alarms": return createAlarm(q);
            case "GET alarms": return alarms(q);
            case "DELETE alarms/#": return deleteAlarm(id(s.get(1)), q);
            case "PUT alarms/#": return updateAlarm(id(s.get(1)), q);
            case "GET alarms/#/shops": return alarmShops(id(s.get(1)), q);
            case "GET booking/infos/find": return bookingInfo(q);
            case "POST booking/bookings": return createBooking(q);
            case "GET booking/bookings": return bookings(q);
            case "PUT booking/bookings/#": return changeBooking(id(s.get(2)), q);
            case "GET chains": return chains();
            case "GET chains/#/shops": return chainShops(id(s.get(1)));
            case "POST system/contacts": return contact(q);
            case "POST send_email_confirmation": return resendConfirmation(q);
            case "GET autocomplete": return autocomplete(q);
            case "GET did_you_mean": return didYouMean(q);
            case "GET searches/#/products/#": return searchProduct(id(s.get(1)), id(s.get(3)));
            case "GET products/#": return product(id(s.get(1)));
            case "POST searches": return createSearch(q);
            case "PUT searches/#": return updateSearch(id(s.get(1)), q);
            case "GET searches/#": return searchPage(id(s.get(1)), q);
            case "GET searches/#/shops": return searchShops(id(s.get(1)), q);
            case "GET searches/#/shops/#/products": return searchShopProducts(id(s.get(1)), id(s.get(3)));
            case "GET searches/#/filters/brands":
            case "GET searches/#/filters/sizes":
            case "GET searches/#/filters/chains":
            case "GET searches/#/filters/shops":
            case "GET searches/#/filters/categories":
            case "GET searches/#/filters/subcategories": return facet(id(s.get(1)), s.get(3), q);
            case "GET settings": return ok(_data.get("settings"));
            case "GET categories": return ok(categoriesJson(null));
            case "GET shops/#": return shop(id(s.get(1)));
            case "GET searches/#/products/#/shops": return productShops(id(s.get(1)), id(s.get(3)), q);
            case "GET searches/#/products/#/shops/#": return productShop(id(s.get(1)), id(s.get(3)), id(s.get(5)));
            case "GET inshop/shops_around": return shopsAround(q);
            case "GET shops/#/products/find": return findInShop(id(s.get(1)), q);
            case "GET shops/#/products/autocomplete": return shopAutocomplete(id(s.get(1)), q);
            case "GET shops/#/categories": return shopCategories(id(s.get(1)));
            case "GET shops/#/products": return shopProducts(id(s.get(1)), q.get("term"), null, q);
            case "GET shops/#/categories/#/products": return shopProducts(id(s.get(1)), null, id(s.get(3)), q);
            case "GET towns/search": return towns(q);
            default: return null;
        }
    }

    /* ---------------------------------------------------------------- envelope */

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("data", data == null ? JsonNull.INSTANCE : data);
        reply.add("error", JsonNull.INSTANCE);
        return reply;
    }

    private static JsonObject ok(String data) {
        return ok(new com.google.gson.JsonPrimitive(data));
    }

    private static JsonObject error(String code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.add("data", JsonNull.INSTANCE);
        reply.addProperty("error", code);
        return reply;
    }

    private static JsonObject errorObject(String code, String message) {
        JsonObject reply = error(code);
        JsonObject error = new JsonObject();
        error.addProperty("type", code);
        error.addProperty("message", message);
        reply.add("error", error);
        return reply;
    }

    /** A record that does not exist: the framework's exception, sent as an error object. */
    private static JsonObject notFound() {
        return errorObject("ActiveRecord::RecordNotFound", "Couldn't find the record");
    }

    private static JsonObject paged(List<JsonObject> all, JsonElement data, int page, int pageItems) {
        JsonObject reply = ok(data);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("page", page);
        pagination.addProperty("page_items", pageItems);
        pagination.addProperty("total_items", all.size());
        reply.add("pagination", pagination);
        return reply;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /* ---------------------------------------------------------------- small helpers */

    private static Integer id(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty() || value.equals("null");
    }

    private static Double number(String value) {
        if (blank(value)) return null;
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Integer integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    private static Double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsDouble();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonElement e : _data.getAsJsonArray(key)) result.add(e.getAsJsonObject());
        return result;
    }

    private JsonObject find(String key, Integer id) {
        if (id == null) return null;
        for (JsonObject o : list(key)) {
            if (integer(o, "id").equals(id)) return o;
        }
        return null;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item);
        return array;
    }

    private static String normalize(String text) {
        String plain = Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.toLowerCase(Locale.ROOT);
    }

    private static String now(long offset) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + offset));
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int levenshtein(String a, String b) {
        int[] previous = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) previous[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int[] current = new int[b.length() + 1];
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            previous = current;
        }
        return previous[b.length()];
    }

    private String imageUrl() {
        return _server.getBaseUrl() + "/img/placeholder.png";
    }

    /* ---------------------------------------------------------------- sessions */

    private JsonObject account(String sessionId) {
        Integer accountId = sessionId == null ? null : _sessions.get(sessionId);
        return accountId == null ? null : find("accounts", accountId);
    }

    private String newSession(JsonObject account) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        _sessions.put(sessionId, integer(account, "id"));
        return sessionId;
    }

    /** Creates a confirmed account with password 1234, as a sign-up would. */
    public synchronized void signUpFor(String email) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("email", email);
        form.put("password", "1234");
        form.put("name", "Prueba");
        form.put("surnames", "Prueba");
        signUp(form);
    }

    /** Opens a session for an account of the data, as a login would. */
    public synchronized String sessionFor(String email) {
        for (JsonObject account : list("accounts")) {
            if (str(account, "email").equalsIgnoreCase(email)) return newSession(account);
        }
        throw new IllegalArgumentException(email);
    }

    /* ---------------------------------------------------------------- accounts */

    private JsonObject signUp(Map<String, String> q) {
        String email = q.get("email");
        if (blank(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || blank(q.get("password"))
                || q.get("password").length() < 4 || blank(q.get("name"))) {
            return error("INVALID_ARGUMENTS");
        }
        for (JsonObject account : list("accounts")) {
            if (str(account, "email").equalsIgnoreCase(email)) return error("EXISTING_ACCOUNT");
        }
        JsonObject account = new JsonObject();
        account.addProperty("id", _nextId++);
        account.addProperty("email", email);
        account.addProperty("password", q.get("password"));
        account.addProperty("name", q.get("name"));
        account.addProperty("surnames", q.get("surnames"));
        account.addProperty("email_confirmed", false);
        account.addProperty("blocked", false);
        _data.getAsJsonArray("accounts").add(account);
        return ok(newSession(account));
    }

    private JsonObject login(Map<String, String> q) {
        for (JsonObject account : list("accounts")) {
            if (str(account, "email").equalsIgnoreCase(String.valueOf(q.get("email")))) {
                if (!str(account, "password").equals(q.get("password"))) return error("INVALID_CREDENTIALS");
                if (bool(account, "blocked")) return error("BLOCKED_ACCOUNT");
                return ok(newSession(account));
            }
        }
        return error("INVALID_CREDENTIALS");
    }

    private JsonObject logout(String sessionId) {
        return _sessions.remove(sessionId) == null ? error("INVALID_SESSION") : ok("OK");
    }

    private JsonObject profile(String sessionId) {
        JsonObject account = account(sessionId);
        if (account == null) return error("INVALID_SESSION");
        JsonObject profile = account.deepCopy();
        profile.remove("password");
        profile.remove("blocked");
        profile.remove("id");
        int total = 0;
        int delivered = 0;
        for (JsonObject booking : list("bookings")) {
            if (integer(booking, "account_id").equals(integer(account, "id"))) {
                total++;
                if (str(booking, "status").startsWith("DELIVERED")) delivered++;
            }
        }
        profile.addProperty("total_bookings", total);
        profile.addProperty("percent_bookings", total == 0 ? 0f : 100f * delivered / total);
        return ok(profile);
    }

    private static final List<String> PROFILE_TEXT = Arrays.asList("name", "surnames", "country", "postal_code", "phone");
    private static final List<String> PROFILE_FLAGS = Arrays.asList("accept_app_notifications", "accept_email_notifications",
            "booking_app_notifications", "booking_email_notifications", "during_week", "during_weekend");
    private static final List<String> PROFILE_HOURS = Arrays.asList("during_week_start_hour", "during_week_end_hour",
            "during_weekend_start_hour", "during_weekend_end_hour");

    private JsonObject updateProfile(String sessionId, Map<String, String> q) {
        JsonObject account = account(sessionId);
        if (account == null) return error("INVALID_SESSION");
        for (String hour : PROFILE_HOURS) {
            Double value = number(q.get(hour));
            if (value != null && (value < 0 || value > 23)) return error("INVALID_ARGUMENTS");
        }
        for (String key : PROFILE_TEXT) {
            if (q.containsKey(key)) account.addProperty(key, q.get(key));
        }
        if (q.containsKey("male")) account.addProperty("male", "1".equals(q.get("male")));
        if (q.containsKey("default_distance")) account.addProperty("default_distance", id(q.get("default_distance")));
        for (String key : PROFILE_FLAGS) {
            if (q.containsKey(key)) account.addProperty(key, blank(q.get(key)) ? null : Boolean.valueOf(q.get(key)));
        }
        for (String key : PROFILE_HOURS) {
            if (q.containsKey(key)) account.addProperty(key, id(q.get(key)));
        }
        return ok("OK");
    }

    private JsonObject passwordReset(Map<String, String> q) {
        for (JsonObject account : list("accounts")) {
            if (str(account, "email").equalsIgnoreCase(String.valueOf(q.get("email")))) return ok("OK");
        }
        return error("UNKNOWN_EMAIL");
    }

    private JsonObject contact(Map<String, String> q) {
        JsonObject account = account(q.get("session_id"));
        if (account == null) return error("INVALID_SESSION");
        if (!bool(account, "email_confirmed")) return error("EMAIL_CONFIRMATION_REQUIRED");
        if (blank(q.get("subject")) || blank(q.get("body"))) return error("MISSING_FIELDS");
        JsonObject message = new JsonObject();
        message.addProperty("account_id", integer(account, "id"));
        message.addProperty("subject", q.get("subject"));
        message.addProperty("body", q.get("body"));
        _contactMessages.add(message);
        return ok("OK");
    }

    private JsonObject resendConfirmation(Map<String, String> q) {
        return account(q.get("session_id")) == null ? error("INVALID_SESSION") : ok("OK");
    }

    /** The contact messages received so far. */
    public synchronized List<JsonObject> getContactMessages() {
        return new ArrayList<JsonObject>(_contactMessages);
    }

    /* ---------------------------------------------------------------- shops, offers, products */

    private JsonObject town(Integer id) {
        return find("towns", id);
    }

    private JsonObject shopJson(JsonObject shop, JsonObject offer) {
        JsonObject chain = find("chains", integer(shop, "chain_id"));
        JsonObject town = town(integer(shop, "town_id"));
        JsonObject json = new JsonObject();
        json.addProperty("id", integer(shop, "id"));
        json.addProperty("name", str(shop, "name"));
        json.addProperty("chain_id", integer(chain, "id"));
        json.addProperty("chain_name", str(chain, "name"));
        json.addProperty("chain_logo_thumb", imageUrl());
        json.addProperty("chain_logo_header", imageUrl());
        json.addProperty("pin_url", imageUrl());
        JsonObject location = new JsonObject();
        location.addProperty("lat", String.valueOf(dbl(shop, "lat")));
        location.addProperty("lon", String.valueOf(dbl(shop, "lon")));
        json.add("location", location);
        json.addProperty("lat", String.valueOf(dbl(shop, "lat")));
        json.addProperty("long", String.valueOf(dbl(shop, "lon")));
        json.addProperty("town", str(town, "name"));
        json.addProperty("province", str(town, "name"));
        for (String key : new String[]{"address", "extra_info", "observations", "timetable", "closed", "email", "phone", "postal_code"}) {
            json.addProperty(key, str(shop, key));
        }
        for (String key : new String[]{"search_by_barcode", "search_by_chain_category", "search_by_text", "can_book"}) {
            json.addProperty(key, bool(shop, key));
        }
        if (offer != null) {
            json.addProperty("price", str(offer, "price"));
            json.addProperty("first_price", str(offer, "first_price"));
            json.addProperty("sale", bool(offer, "sale"));
            json.add("stock", offer.get("stock"));
            json.addProperty("can_book", bool(shop, "can_book") && stock(offer) > 0);
        }
        return json;
    }

    private static int stock(JsonObject offer) {
        Integer stock = integer(offer, "stock");
        return stock == null ? 0 : stock;
    }

    private static double price(JsonObject offer) {
        return Double.parseDouble(str(offer, "price"));
    }

    private JsonObject offer(Integer productId, Integer shopId) {
        for (JsonObject offer : list("offers")) {
            if (integer(offer, "product_id").equals(productId) && integer(offer, "shop_id").equals(shopId)) return offer;
        }
        return null;
    }

    private List<JsonObject> offersOf(Integer productId, Area area) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject offer : list("offers")) {
            if (integer(offer, "product_id").equals(productId) && (area == null || area.contains(find("shops", integer(offer, "shop_id"))))) {
                result.add(offer);
            }
        }
        return result;
    }

    private List<JsonObject> variants(JsonObject product) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject other : list("products")) {
            if (str(other, "mpn").equals(str(product, "mpn"))) result.add(other);
        }
        return result;
    }

    /** A product as the app reads it, with price, stock and shops of the offers given. */
    private JsonObject productJson(JsonObject product, List<JsonObject> offers, boolean withVariants) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"id", "model", "brand", "title", "highlights", "characteristics", "color", "size", "sector", "novelty"}) {
            json.add(key, product.has(key) ? product.get(key) : JsonNull.INSTANCE);
        }
        json.addProperty("low_img_url", imageUrl());
        json.addProperty("low_img_width", 64);
        json.addProperty("low_img_height", 64);
        Double minPrice = null;
        Integer stock = null;
        boolean sale = false;
        for (JsonObject offer : offers) {
            minPrice = minPrice == null ? price(offer) : Math.min(minPrice, price(offer));
            if (integer(offer, "stock") != null) stock = (stock == null ? 0 : stock) + stock(offer);
            sale |= bool(offer, "sale");
        }
        json.addProperty("price", minPrice);
        json.addProperty("stock", stock);
        json.addProperty("sale", sale);
        json.addProperty("num_shops", offers.size());
        json.addProperty("can_book", bool(product, "can_book"));
        json.addProperty("product_can_book", bool(product, "can_book"));
        json.addProperty("stock_can_book", stock != null && stock > 0);
        JsonArray gallery = new JsonArray();
        for (int i = 0; i < integer(product, "images"); i++) {
            JsonObject image = new JsonObject();
            image.addProperty("id", integer(product, "id") * 10 + i);
            image.addProperty("product_id", integer(product, "id"));
            image.addProperty("low_url", imageUrl());
            image.addProperty("low_width", 64);
            image.addProperty("low_height", 64);
            image.addProperty("pic_url", imageUrl());
            image.addProperty("pic_width", 64);
            image.addProperty("pic_height", 64);
            gallery.add(image);
        }
        json.add("gallery", gallery);
        if (withVariants) {
            JsonArray siblings = new JsonArray();
            for (JsonObject variant : variants(product)) {
                if (!integer(variant, "id").equals(integer(product, "id"))) {
                    siblings.add(productJson(variant, offersOfScope(variant, offers), false));
                }
            }
            json.add("mpn_products", siblings);
        }
        return json;
    }

    /** The offers of a variant in the same shops as the offers given. */
    private List<JsonObject> offersOfScope(JsonObject variant, List<JsonObject> scope) {
        Set<Integer> shops = new LinkedHashSet<Integer>();
        for (JsonObject offer : scope) shops.add(integer(offer, "shop_id"));
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject offer : offersOf(integer(variant, "id"), null)) {
            if (shops.contains(integer(offer, "shop_id"))) result.add(offer);
        }
        return result;
    }

    private JsonObject shop(Integer shopId) {
        JsonObject shop = find("shops", shopId);
        return shop == null ? notFound() : ok(shopJson(shop, null));
    }

    private JsonObject chains() {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject chain : list("chains")) result.add(chainJson(chain, shopsOfChain(integer(chain, "id"))));
        return ok(array(result));
    }

    private List<JsonObject> shopsOfChain(Integer chainId) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject shop : list("shops")) {
            if (integer(shop, "chain_id").equals(chainId)) result.add(shopJson(shop, null));
        }
        return result;
    }

    private JsonObject chainJson(JsonObject chain, List<JsonObject> shops) {
        JsonObject json = new JsonObject();
        json.addProperty("id", integer(chain, "id"));
        json.addProperty("name", str(chain, "name"));
        json.addProperty("logo_header", imageUrl());
        json.addProperty("logo_thumb", imageUrl());
        json.add("shops", array(shops));
        return json;
    }

    private JsonObject chainShops(Integer chainId) {
        return find("chains", chainId) == null ? notFound() : ok(array(shopsOfChain(chainId)));
    }

    private JsonArray categoriesJson(Set<Integer> onlyIds) {
        JsonArray result = new JsonArray();
        for (JsonObject category : list("categories")) {
            if (onlyIds != null && !onlyIds.contains(integer(category, "id"))) continue;
            JsonObject json = new JsonObject();
            json.addProperty("id", integer(category, "id"));
            json.addProperty("name", str(category, "name"));
            JsonArray subcategories = new JsonArray();
            for (JsonElement sub : category.getAsJsonArray("subcategories")) {
                if (onlyIds == null || onlyIds.contains(integer(sub.getAsJsonObject(), "id"))) subcategories.add(sub);
            }
            json.add("subcategories", subcategories);
            result.add(json);
        }
        return result;
    }

    private JsonObject product(Integer productId) {
        JsonObject product = find("products", productId);
        return product == null ? error("PRODUCT_NOT_FOUND") : ok(productJson(product, offersOf(productId, null), true));
    }

    /* ---------------------------------------------------------------- in-shop */

    private JsonObject shopsAround(Map<String, String> q) {
        Integer townId = id(q.get("city_id"));
        Double lat = number(q.get("lat"));
        Double lon = number(q.get("lon"));
        Double distance = number(q.get("distance"));
        List<JsonObject> shops = new ArrayList<JsonObject>();
        for (JsonObject shop : list("shops")) {
            if (townId != null && !integer(shop, "town_id").equals(townId)) continue;
            shops.add(shop);
        }
        JsonObject data = new JsonObject();
        List<JsonObject> near = new ArrayList<JsonObject>();
        if (lat != null && lon != null) {
            for (JsonObject shop : shops) {
                if (distance == null || distanceKm(lat, lon, dbl(shop, "lat"), dbl(shop, "lon")) <= distance) near.add(shop);
            }
            near.sort(Comparator.comparingDouble(shop -> distanceKm(lat, lon, dbl(shop, "lat"), dbl(shop, "lon"))));
        }
        data.add("closest_5", array(groupByChain(near.subList(0, Math.min(5, near.size())))));
        shops.sort(Comparator.comparing(shop -> str(shop, "name")));
        data.add("chains", array(groupByChain(shops)));
        return ok(data);
    }

    private List<JsonObject> groupByChain(List<JsonObject> shops) {
        Map<Integer, List<JsonObject>> byChain = new LinkedHashMap<Integer, List<JsonObject>>();
        for (JsonObject shop : shops) {
            byChain.computeIfAbsent(integer(shop, "chain_id"), k -> new ArrayList<JsonObject>()).add(shopJson(shop, null));
        }
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (Map.Entry<Integer, List<JsonObject>> entry : byChain.entrySet()) {
            result.add(chainJson(find("chains", entry.getKey()), entry.getValue()));
        }
        return result;
    }

    private List<JsonObject> productsAtShop(Integer shopId) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject product : list("products")) {
            if (offer(integer(product, "id"), shopId) != null) result.add(product);
        }
        return result;
    }

    private JsonObject findInShop(Integer shopId, Map<String, String> q) {
        if (find("shops", shopId) == null) return error("SHOP_NOT_FOUND");
        for (JsonObject product : list("products")) {
            boolean match = q.containsKey("ean") ? str(product, "ean").equals(q.get("ean")) : integer(product, "id").equals(id(q.get("id")));
            JsonObject offer = match ? offer(integer(product, "id"), shopId) : null;
            if (offer != null) return ok(productJson(product, Arrays.asList(offer), true));
        }
        return error("PRODUCT_NOT_FOUND");
    }

    private JsonObject shopAutocomplete(Integer shopId, Map<String, String> q) {
        Set<String> titles = new TreeSet<String>();
        for (JsonObject product : productsAtShop(shopId)) {
            if (matches(product, q.get("term"))) titles.add(str(product, "model"));
        }
        JsonArray result = new JsonArray();
        for (String title : titles) result.add(title);
        return ok(result);
    }

    private JsonObject shopCategories(Integer shopId) {
        if (find("shops", shopId) == null) return error("SHOP_NOT_FOUND");
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (JsonObject product : productsAtShop(shopId)) {
            ids.add(integer(product, "category_id"));
            if (product.has("subcategory_id")) ids.add(integer(product, "subcategory_id"));
        }
        return ok(categoriesJson(ids));
    }

    private JsonObject shopProducts(Integer shopId, String term, Integer categoryId, Map<String, String> q) {
        if (find("shops", shopId) == null) return error("SHOP_NOT_FOUND");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject product : productsAtShop(shopId)) {
            boolean inCategory = categoryId == null || categoryId.equals(integer(product, "category_id"))
                    || categoryId.equals(integer(product, "subcategory_id"));
            if (inCategory && (categoryId != null || matches(product, term))) {
                found.add(productJson(product, Arrays.asList(offer(integer(product, "id"), shopId)), false));
            }
        }
        int page = id(q.get("page")) == null ? 1 : id(q.get("page"));
        List<JsonObject> items = page(found, page, PAGE_ITEMS);
        return paged(found, array(items), page, items.size());
    }

    /* ---------------------------------------------------------------- towns */

    private JsonObject towns(Map<String, String> q) {
        Double lat = number(q.get("lat"));
        Double lon = number(q.get("lon"));
        if (lat != null && lon != null) {
            JsonObject nearest = null;
            for (JsonObject town : list("towns")) {
                if (nearest == null || distanceKm(lat, lon, dbl(town, "latitude"), dbl(town, "longitude"))
                        < distanceKm(lat, lon, dbl(nearest, "latitude"), dbl(nearest, "longitude"))) {
                    nearest = town;
                }
            }
            return ok(nearest);
        }
        String text = normalize(q.get("text"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject town : list("towns")) {
            if (normalize(str(town, "name")).contains(text)) found.add(town);
        }
        found.sort(Comparator.comparing(town -> normalize(str(town, "name"))));
        int page = id(q.get("page")) == null ? 1 : id(q.get("page"));
        return ok(array(page(found, page, TOWN_PAGE_ITEMS)));
    }

    /* ---------------------------------------------------------------- searches */

    /** Shops within range km of a point; no point means everywhere. */
    private static final class Area {
        final Double lat;
        final Double lon;
        final Double range;

        Area(Double lat, Double lon, Double range) {
            this.lat = lat;
            this.lon = lon;
            this.range = range;
        }

        boolean contains(JsonObject shop) {
            return lat == null || lon == null || range == null
                    || distanceKm(lat, lon, dbl(shop, "lat"), dbl(shop, "lon")) <= range;
        }

        double distance(JsonObject shop) {
            return lat == null || lon == null ? 0 : distanceKm(lat, lon, dbl(shop, "lat"), dbl(shop, "lon"));
        }
    }

    private boolean matches(JsonObject product, String term) {
        if (blank(term)) return true;
        JsonObject category = find("categories", integer(product, "category_id"));
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"title", "brand", "model", "color"}) text.append(' ').append(str(product, key));
        text.append(' ').append(str(category, "name"));
        for (JsonElement sub : category.getAsJsonArray("subcategories")) {
            if (integer(sub.getAsJsonObject(), "id").equals(integer(product, "subcategory_id"))) {
                text.append(' ').append(str(sub.getAsJsonObject(), "name"));
            }
        }
        String haystack = normalize(text.toString());
        for (String word : normalize(term).split("\\s+")) {
            if (!word.isEmpty() && !haystack.contains(word)) return false;
        }
        return true;
    }

    /** The value of a search setting: the filter when it is set, else the search's own. */
    private static String setting(JsonObject search, Map<String, String> filters, String key) {
        if (filters != null && !blank(filters.get(key))) return filters.get(key);
        return str(search, key);
    }

    private Area area(JsonObject search, Map<String, String> filters) {
        return new Area(number(setting(search, filters, "lat")), number(setting(search, filters, "lon")), number(setting(search, filters, "range")));
    }

    private boolean offerPasses(JsonObject offer, JsonObject search, Map<String, String> f, Area area) {
        JsonObject shop = find("shops", integer(offer, "shop_id"));
        if (!area.contains(shop)) return false;
        if ("SALES".equals(setting(search, f, "claim_type")) && !bool(offer, "sale")) return false;
        if (f == null) return true;
        if (!blank(f.get("chain_id")) && !integer(shop, "chain_id").equals(id(f.get("chain_id")))) return false;
        if (!blank(f.get("shop_id")) && !integer(shop, "id").equals(id(f.get("shop_id")))) return false;
        if (number(f.get("min_price")) != null && price(offer) < number(f.get("min_price"))) return false;
        if (number(f.get("max_price")) != null && price(offer) > number(f.get("max_price"))) return false;
        if (!blank(f.get("stock_status"))) {
            Integer stock = integer(offer, "stock");
            String status = stock == null ? "UNKNOWN" : stock > 0 ? "W_STOCK" : "NO_STOCK";
            if (!Arrays.asList(f.get("stock_status").split("\\|")).contains(status)) return false;
        }
        return true;
    }

    private boolean productPasses(JsonObject product, JsonObject search, Map<String, String> f) {
        if (!matches(product, str(search, "term"))) return false;
        if ("NOVELTIES".equals(setting(search, f, "claim_type")) && !bool(product, "novelty")) return false;
        if (f == null) return true;
        if (!blank(f.get("brand")) && !f.get("brand").equalsIgnoreCase(str(product, "brand"))) return false;
        if (!blank(f.get("size")) && !f.get("size").equalsIgnoreCase(String.valueOf(str(product, "size")))) return false;
        if (!blank(f.get("category_id")) && !integer(product, "category_id").equals(id(f.get("category_id")))) return false;
        return blank(f.get("subcategory_id")) || id(f.get("subcategory_id")).equals(integer(product, "subcategory_id"));
    }

    /** The products of a search with their offers that pass its filters, in variant groups. */
    private Map<String, Map<JsonObject, List<JsonObject>>> results(JsonObject search, Map<String, String> filters) {
        Area area = area(search, filters);
        Map<String, Map<JsonObject, List<JsonObject>>> groups = new LinkedHashMap<String, Map<JsonObject, List<JsonObject>>>();
        for (JsonObject product : list("products")) {
            if (!productPasses(product, search, filters)) continue;
            List<JsonObject> offers = new ArrayList<JsonObject>();
            for (JsonObject offer : offersOf(integer(product, "id"), null)) {
                if (offerPasses(offer, search, filters, area)) offers.add(offer);
            }
            if (!offers.isEmpty()) {
                groups.computeIfAbsent(str(product, "mpn"), k -> new LinkedHashMap<JsonObject, List<JsonObject>>()).put(product, offers);
            }
        }
        return groups;
    }

    private List<JsonObject> searchables(JsonObject search) {
        Map<String, String> filters = filtersOf(search);
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (Map<JsonObject, List<JsonObject>> group : results(search, filters).values()) {
            JsonObject first = group.keySet().iterator().next();
            Set<Integer> shops = new LinkedHashSet<Integer>();
            double priceFrom = Double.MAX_VALUE;
            boolean sale = false;
            for (List<JsonObject> offers : group.values()) {
                for (JsonObject offer : offers) {
                    shops.add(integer(offer, "shop_id"));
                    priceFrom = Math.min(priceFrom, price(offer));
                    sale |= bool(offer, "sale");
                }
            }
            JsonObject json = new JsonObject();
            for (String key : new String[]{"id", "sector", "brand", "model", "title", "novelty", "can_book"}) json.add(key, first.get(key));
            json.addProperty("title", str(first, "model"));
            json.addProperty("num_shops", shops.size());
            json.addProperty("price_from", String.format(Locale.US, "%.2f", priceFrom));
            json.addProperty("sale", sale);
            json.addProperty("low_img_url", imageUrl());
            json.addProperty("low_img_width", 64);
            json.addProperty("low_img_height", 64 + 16 * (integer(first, "id") % 3));
            result.add(json);
        }
        String order = filters == null ? null : filters.get("order_by");
        if ("ASCENDENT".equals(order)) result.sort(Comparator.comparingDouble(json -> Double.parseDouble(str(json, "price_from"))));
        if ("DECENDENT".equals(order)) result.sort(Comparator.comparingDouble(json -> -Double.parseDouble(str(json, "price_from"))));
        return result;
    }

    private static Map<String, String> filtersOf(JsonObject search) {
        if (!search.has("filters")) return null;
        Map<String, String> filters = new HashMap<String, String>();
        for (Map.Entry<String, JsonElement> entry : search.getAsJsonObject("filters").entrySet()) {
            filters.put(entry.getKey(), entry.getValue().getAsString());
        }
        return filters;
    }

    /** The words of the data nearest to each word of the term, when the term finds nothing. */
    private JsonArray suggests(JsonObject search, List<JsonObject> found) {
        JsonArray suggests = new JsonArray();
        String term = str(search, "term");
        if (!found.isEmpty() || blank(term)) return suggests;
        Set<String> vocabulary = new TreeSet<String>();
        for (JsonObject product : list("products")) {
            for (String word : normalize(str(product, "title") + " " + str(product, "brand")).split("[^\\p{L}\\p{N}]+")) {
                if (word.length() > 2) vocabulary.add(word);
            }
        }
        StringBuilder phrase = new StringBuilder();
        int distance = 0;
        for (String word : normalize(term).split("\\s+")) {
            String best = word;
            int bestDistance = Integer.MAX_VALUE;
            for (String candidate : vocabulary) {
                int d = levenshtein(word, candidate);
                if (d < bestDistance) {
                    best = candidate;
                    bestDistance = d;
                }
            }
            if (bestDistance > 2) return suggests;
            distance += bestDistance;
            phrase.append(phrase.length() == 0 ? "" : " ").append(best);
        }
        suggests.add(suggest("simple_phrase", Arrays.asList(phrase.toString()), Arrays.asList(1.0 / (1 + distance))));
        return suggests;
    }

    private static JsonObject suggest(String key, List<String> texts, List<Double> scores) {
        JsonObject suggest = new JsonObject();
        suggest.addProperty("key", key);
        JsonArray values = new JsonArray();
        for (int i = 0; i < texts.size(); i++) {
            JsonObject value = new JsonObject();
            value.addProperty("text", texts.get(i));
            value.addProperty("score", scores.get(i));
            values.add(value);
        }
        suggest.add("values", values);
        return suggest;
    }

    private JsonObject searchReply(JsonObject search, int page) {
        List<JsonObject> found = searchables(search);
        JsonArray suggests = suggests(search, found);
        if (suggests.size() > 0) {
            // nothing for the term as typed: the results of the suggested phrase, as a fuzzy search gives
            JsonObject corrected = search.deepCopy();
            corrected.addProperty("term", suggests.get(0).getAsJsonObject().getAsJsonArray("values").get(0).getAsJsonObject().get("text").getAsString());
            found = searchables(corrected);
        }
        List<JsonObject> items = page(found, page, PAGE_ITEMS);
        JsonObject data = new JsonObject();
        data.addProperty("search_token", integer(search, "search_token"));
        data.add("searcheables", array(items));
        data.add("suggests", page == 1 ? suggests : new JsonArray());
        return paged(found, data, page, items.size());
    }

    private JsonObject createSearch(Map<String, String> q) {
        JsonObject search = new JsonObject();
        search.addProperty("search_token", _nextId++);
        for (String key : new String[]{"device_id", "term", "lat", "lon", "range", "claim_type"}) {
            if (!blank(q.get(key))) search.addProperty(key, q.get(key));
        }
        _searches.put(integer(search, "search_token"), search);
        return searchReply(search, 1);
    }

    private JsonObject updateSearch(Integer token, Map<String, String> q) {
        JsonObject search = _searches.get(token);
        if (search == null) return notFound();
        JsonObject filters = new JsonObject();
        for (Map.Entry<String, String> entry : q.entrySet()) {
            if (!blank(entry.getValue())) filters.addProperty(entry.getKey(), entry.getValue());
        }
        search.add("filters", filters);
        return searchReply(search, 1);
    }

    private JsonObject searchPage(Integer token, Map<String, String> q) {
        JsonObject search = _searches.get(token);
        if (search == null) return notFound();
        return searchReply(search, id(q.get("page")) == null ? 1 : id(q.get("page")));
    }

    /** The filters of the search merged with the ones of this request. */
    private Map<String, String> mergedFilters(JsonObject search, Map<String, String> q) {
        Map<String, String> filters = filtersOf(search);
        filters = filters == null ? new HashMap<String, String>() : filters;
        for (Map.Entry<String, String> entry : q.entrySet()) {
            if (!blank(entry.getValue())) filters.put(entry.getKey(), entry.getValue());
        }
        return filters;
    }

    private JsonObject searchShops(Integer token, Map<String, String> q) {
        JsonObject search = _searches.get(token);
        if (search == null) return notFound();
        // one model an offer of the shop, as its products grid lists them
        Map<Integer, Integer> modelsByShop = new LinkedHashMap<Integer, Integer>();
        for (Map<JsonObject, List<JsonObject>> group : results(search, mergedFilters(search, q)).values()) {
            for (List<JsonObject> offers : group.values()) {
                for (JsonObject offer : offers) {
                    modelsByShop.merge(integer(offer, "shop_id"), 1, Integer::sum);
                }
            }
        }
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (Map.Entry<Integer, Integer> entry : modelsByShop.entrySet()) {
            JsonObject json = shopJson(find("shops", entry.getKey()), null);
            json.addProperty("num_products", entry.getValue());
            result.add(json);
        }
        return ok(array(result));
    }

    private JsonObject searchShopProducts(Integer token, Integer shopId) {
        JsonObject search = _searches.get(token);
        if (search == null) return notFound();
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (Map<JsonObject, List<JsonObject>> group : results(search, filtersOf(search)).values()) {
            for (Map.Entry<JsonObject, List<JsonObject>> variant : group.entrySet()) {
                for (JsonObject offer : variant.getValue()) {
                    if (integer(offer, "shop_id").equals(shopId)) result.add(productJson(variant.getKey(), Arrays.asList(offer), false));
                }
            }
        }
        return ok(array(result));
    }

    private JsonObject facet(Integer token, String kind, Map<String, String> q) {
        JsonObject search = _searches.get(token);
        if (search == null) return notFound();
        Set<String> names = new TreeSet<String>();
        Set<Integer> shopIds = new LinkedHashSet<Integer>();
        Set<Integer> categoryIds = new LinkedHashSet<Integer>();
        for (Map<JsonObject, List<JsonObject>> group : results(search, null).values()) {
            for (Map.Entry<JsonObject, List<JsonObject>> variant : group.entrySet()) {
                JsonObject product = variant.getKey();
                if (kind.equals("brands")) names.add(str(product, "brand"));
                if (kind.equals("sizes") && str(product, "size") != null) names.add(str(product, "size"));
                if (kind.equals("categories")) categoryIds.add(integer(product, "category_id"));
                if (kind.equals("subcategories") && integer(product, "category_id").equals(id(q.get("category_id")))
                        && product.has("subcategory_id")) {
                    categoryIds.add(integer(product, "subcategory_id"));
                }
                for (JsonObject offer : variant.getValue()) shopIds.add(integer(offer, "shop_id"));
            }
        }
        List<JsonObject> result = new ArrayList<JsonObject>();
        switch (kind) {
            case "brands":
            case "sizes":
                for (String name : names) {
                    JsonObject json = new JsonObject();
                    json.addProperty("name", name);
                    result.add(json);
                }
                break;
            case "chains":
                for (JsonObject chain : list("chains")) {
                    for (Integer shopId : shopIds) {
                        if (integer(find("shops", shopId), "chain_id").equals(integer(chain, "id"))) {
                            result.add(chainJson(chain, new ArrayList<JsonObject>()));
                            break;
                        }
                    }
                }
                break;
            case "shops":
                for (Integer shopId : shopIds) {
                    JsonObject shop = find("shops", shopId);
                    if (blank(q.get("chain_id")) || integer(shop, "chain_id").equals(id(q.get("chain_id")))) result.add(shopJson(shop, null));
                }
                break;
            case "categories":
                for (JsonElement category : categoriesJson(categoryIds)) {
                    JsonObject json = category.getAsJsonObject();
                    json.remove("subcategories");
                    result.add(json);
                }
                break;
            default:
                for (JsonObject category : list("categories")) {
                    for (JsonElement sub : category.getAsJsonArray("subcategories")) {
                        if (categoryIds.contains(integer(sub.getAsJsonObject(), "id"))) result.add(sub.getAsJsonObject());
                    }
                }
        }
        return ok(array(result));
    }

    private JsonObject searchProduct(Integer token, Integer productId) {
        JsonObject search = _searches.get(token);
        JsonObject product = find("products", productId);
        if (search == null || product == null) return error("PRODUCT_NOT_FOUND");
        Area area = area(search, null);
        List<JsonObject> offers = new ArrayList<JsonObject>();
        for (JsonObject offer : offersOf(productId, area)) offers.add(offer);
        return ok(productJson(product, offers, true));
    }

    private List<JsonObject> shopsWithOffers(List<JsonObject> offers, Map<String, String> f, Area area) {
        List<JsonObject> passing = new ArrayList<JsonObject>();
        for (JsonObject offer : offers) {
            if (offerPasses(offer, new JsonObject(), f, area)) passing.add(offer);
        }
        String order = f.get("order_by");
        if ("ASCENDENT".equals(order)) passing.sort(Comparator.comparingDouble(Backend::price));
        else if ("DECENDENT".equals(order)) passing.sort(Comparator.comparingDouble(offer -> -price(offer)));
        else passing.sort(Comparator.comparingDouble(offer -> area.distance(find("shops", integer(offer, "shop_id")))));
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject offer : passing) result.add(shopJson(find("shops", integer(offer, "shop_id")), offer));
        return result;
    }

    private JsonObject productShops(Integer token, Integer productId, Map<String, String> q) {
        JsonObject search = _searches.get(token);
        if (search == null || find("products", productId) == null) return error("PRODUCT_NOT_FOUND");
        return ok(array(shopsWithOffers(offersOf(productId, null), q, area(search, q))));
    }

    private JsonObject productShop(Integer token, Integer productId, Integer shopId) {
        JsonObject shop = find("shops", shopId);
        if (shop == null) return notFound();
        if (find("products", productId) == null) return error("PRODUCT_NOT_FOUND");
        return ok(shopJson(shop, offer(productId, shopId)));
    }

    /* ---------------------------------------------------------------- predictive */

    private List<String> titlesNear(Map<String, String> q) {
        JsonObject search = new JsonObject();
        for (String key : new String[]{"term", "lat", "lon", "range", "claim_type"}) {
            if (!blank(q.get(key))) search.addProperty(key, q.get(key));
        }
        Set<String> titles = new TreeSet<String>();
        for (Map<JsonObject, List<JsonObject>> group : results(search, null).values()) {
            titles.add(str(group.keySet().iterator().next(), "model"));
        }
        return new ArrayList<String>(titles);
    }

    private JsonObject autocomplete(Map<String, String> q) {
        JsonArray result = new JsonArray();
        for (String title : titlesNear(q)) result.add(title);
        return ok(result);
    }

    private JsonObject didYouMean(Map<String, String> q) {
        if (blank(q.get("term"))) return error("INVALID_ARGUMENTS");
        List<String> values = titlesNear(q);
        // the suggestions are the corrections of a term that matches no title
        List<String> texts = new ArrayList<String>();
        List<Double> scores = new ArrayList<Double>();
        String term = normalize(q.get("term"));
        if (values.isEmpty()) {
            Set<String> models = new TreeSet<String>();
            for (JsonObject product : list("products")) models.add(str(product, "model"));
            for (String model : models) {
                for (String word : normalize(model).split("\\s+")) {
                    if (levenshtein(word, term) <= 2) {
                        texts.add(model);
                        break;
                    }
                }
            }
        }
        for (String text : texts) scores.add(1.0 / (1 + levenshtein(normalize(text), term)));
        JsonObject data = new JsonObject();
        JsonArray array = new JsonArray();
        for (String value : values) array.add(value);
        data.add("values", array);
        JsonArray suggests = new JsonArray();
        suggests.add(suggest("title", texts, scores));
        data.add("suggests", suggests);
        return ok(data);
    }

    /* ---------------------------------------------------------------- alarms */

    private JsonObject alarm(Integer alarmId, JsonObject account) {
        JsonObject alarm = find("alarms", alarmId);
        return alarm == null || !integer(alarm, "account_id").equals(integer(account, "id")) ? null : alarm;
    }

    private List<JsonObject> alarmOffers(JsonObject alarm) {
        Integer productId = integer(alarm, "product_id");
        if (integer(alarm, "shop_id") != null) {
            JsonObject offer = offer(productId, integer(alarm, "shop_id"));
            return offer == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(Arrays.asList(offer));
        }
        return offersOf(productId, new Area(dbl(alarm, "multishop_lat"), dbl(alarm, "multishop_lon"), dbl(alarm, "multishop_dist")));
    }

    private JsonObject alarmJson(JsonObject alarm) {
        JsonObject product = find("products", integer(alarm, "product_id"));
        List<JsonObject> offers = alarmOffers(alarm);
        JsonObject json = new JsonObject();
        json.addProperty("id", integer(alarm, "id"));
        json.addProperty("account_id", integer(alarm, "account_id"));
        json.addProperty("product_id", integer(product, "id"));
        json.addProperty("product_name", str(product, "title"));
        json.addProperty("sector_id", str(product, "sector"));
        json.addProperty("low_img_url", imageUrl());
        JsonObject shop = find("shops", integer(alarm, "shop_id"));
        json.add("shop", shop == null ? JsonNull.INSTANCE : shopJson(shop, offers.isEmpty() ? null : offers.get(0)));
        if (shop == null) {
            JsonObject multishop = new JsonObject();
            multishop.addProperty("num_shops", offers.size());
            multishop.addProperty("town_name", str(alarm, "multishop_town_name"));
            json.add("multishop", multishop);
        } else {
            json.add("multishop", JsonNull.INSTANCE);
        }
        Double priceFrom = null;
        Integer stock = null;
        for (JsonObject offer : offers) {
            priceFrom = priceFrom == null ? price(offer) : Math.min(priceFrom, price(offer));
            if (integer(offer, "stock") != null) stock = (stock == null ? 0 : stock) + stock(offer);
        }
        Double threshold = dbl(alarm, "price_treshold");
        json.addProperty("price_from", priceFrom);
        json.addProperty("stock", stock);
        json.addProperty("availability", bool(alarm, "availability"));
        json.addProperty("availability_fired", bool(alarm, "availability") && stock != null && stock > 0);
        json.addProperty("price_treshold", threshold);
        json.addProperty("price_treshold_fired", threshold != null && priceFrom != null && priceFrom <= threshold);
        json.addProperty("product_issue", false);
        json.addProperty("shop_issue", false);
        return json;
    }

    /** Reads the alarm fields of a create or update form into the alarm; null when they are wrong. */
    private JsonObject readAlarm(JsonObject alarm, Map<String, String> q) {
        if (find("products", id(q.get("product_id"))) == null) return null;
        alarm.addProperty("product_id", id(q.get("product_id")));
        alarm.addProperty("push_id", q.get("push_id"));
        if (q.containsKey("shop_id")) {
            if (find("shops", id(q.get("shop_id"))) == null) return null;
            alarm.addProperty("shop_id", id(q.get("shop_id")));
            for (String key : new String[]{"multishop_lat", "multishop_lon", "multishop_dist", "multishop_town_name"}) alarm.remove(key);
        } else {
            if (number(q.get("multishop_lat")) == null || number(q.get("multishop_lon")) == null || number(q.get("multishop_dist")) == null) {
                return null;
            }
            alarm.remove("shop_id");
            alarm.addProperty("multishop_lat", number(q.get("multishop_lat")));
            alarm.addProperty("multishop_lon", number(q.get("multishop_lon")));
            alarm.addProperty("multishop_dist", number(q.get("multishop_dist")));
            alarm.addProperty("multishop_town_name", q.get("multishop_town_name"));
        }
        if (q.containsKey("availability")) alarm.addProperty("availability", Boolean.valueOf(q.get("availability")));
        if (q.containsKey("price_treshold")) alarm.addProperty("price_treshold", number(q.get("price_treshold")));
        return alarm;
    }

    private JsonObject createAlarm(Map<String, String> q) {
        JsonObject account = account(q.get("session_id"));
        if (account == null) return error("INVALID_SESSION");
        JsonObject alarm = new JsonObject();
        alarm.addProperty("id", _nextId++);
        alarm.addProperty("account_id", integer(account, "id"));
        if (readAlarm(alarm, q) == null) return error("INVALID_PRODUCT");
        _data.getAsJsonArray("alarms").add(alarm);
        return ok(new com.google.gson.JsonPrimitive(integer(alarm, "id")));
    }

    private JsonObject alarms(Map<String, String> q) {
        JsonObject account = account(q.get("session_id"));
        if (account == null) return error("INVALID_SESSION");
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject alarm : list("alarms")) {
            if (integer(alarm, "account_id").equals(integer(account, "id"))) result.add(alarmJson(alarm));
        }
        return ok(array(result));
    }

    private JsonObject deleteAlarm(Integer alarmId, Map<String, String> q) {
        JsonObject account = account(q.get("session_id"));
        if (account == null) return error("INVALID_SESSION");
        JsonObject alarm = alarm(alarmId, account);
        if (alarm == null) return notFound();
        _data.getAsJsonArray("alarms").remove(alarm);
        return ok("OK");
    }

    private JsonObject updateAlarm(Integer alarmId, Map<String, String> q) {
        JsonObject account = account(q.get("session_id"));
        if (account == null) return error("INVALID_SESSION");
        JsonObject alarm = alarm(alarmId, account);
        if (alarm == null) return notFound();
        JsonObject changed = readAlarm(alarm.deepCopy(), q);
        if (changed == null) return error("INVALID_PRODUCT");
        for (Map.Entry<String, JsonElement> entry : changed.entrySet()) alarm.add(entry.getKey(), entry.getValue());
        if (!changed.has("shop_id")) alarm.remove("shop_id");
        return ok("OK");
    }

    private JsonObject alarmShops(Integer alarmId, Map<String, String> q) {
        JsonObject account = account(q.get("session_id"));
        if (account == null) return error("INVALID_SESSION");
        JsonObject alarm = alarm(alarmId, account);
        if (alarm == null) return notFound();
        Area area = new Area(number(q.get("lat")), number(q.get("lon")), number(q.get("range")));
        return ok(array(shopsWithOffers(alarmOffers(alarm), q, area)));
    }

    /** The alarms of an account of the data, as the server holds them. */
    public synchronized List<JsonObject> getAlarms(String email) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject account : list("accounts")) {
            if (!str(account, "email").equalsIgnoreCase(email)) continue;
            for (JsonObject alarm : list("alarms")) {
                if (integer(alarm, "account_id").equals(integer(account, "id"))) result.add(alarm.deepCopy());
            }
        }
        return result;
    }

    /* ---------------------------------------------------------------- bookings */

    private JsonObject bookingJson(JsonObject booking) {
        JsonObject shop = find("shops", integer(booking, "shop_id"));
        JsonObject product = find("products", integer(booking, "product_id"));
        JsonObject account = find("accounts", integer(booking, "account_id"));
        JsonObject offer = offer(integer(product, "id"), integer(shop, "id"));
        JsonObject json = new JsonObject();
        for (String key : new String[]{"id", "shop_id", "account_id", "product_id", "status", "booking_code", "booking_conditions", "promo_code"}) {
            json.add(key, booking.has(key) ? booking.get(key) : JsonNull.INSTANCE);
        }
        String created = str(booking, "created");
        json.addProperty("booking_start", created);
        json.addProperty("booking_end", str(booking, "pickup_end"));
        json.addProperty("pickup_start", created);
        json.addProperty("pickup_end", str(booking, "pickup_end"));
        json.addProperty("updated_at", str(booking, "updated_at") == null ? created : str(booking, "updated_at"));
        json.addProperty("account_name", str(account, "name"));
        json.addProperty("account_surnames", str(account, "surnames"));
        json.addProperty("product_title", str(product, "title"));
        json.addProperty("price", offer == null ? null : str(offer, "price"));
        json.addProperty("sector", str(product, "sector"));
        json.addProperty("brand", str(product, "brand"));
        json.addProperty("model", str(product, "model"));
        json.addProperty("mpn", str(product, "mpn"));
        json.addProperty("ean_code1", str(product, "ean"));
        json.addProperty("ean_code2", "");
        json.addProperty("low_img_url", imageUrl());
        json.addProperty("low_img_width", 64);
        json.addProperty("low_img_height", 64);
        json.addProperty("chain_name", str(find("chains", integer(shop, "chain_id")), "name"));
        json.addProperty("shop_name", str(shop, "name"));
        return json;
    }

    private JsonObject bookingInfo(Map<String, String> q) {
        if (account(q.get("session_id")) == null) return error("INVALID_SESSION");
        JsonObject shop = find("shops", id(q.get("shop_id")));
        if (shop == null) return error("SHOP_NOT_FOUND");
        JsonObject product = find("products", id(q.get("product_id")));
        JsonObject offer = product == null ? null : offer(integer(product, "id"), integer(shop, "id"));
        if (offer == null) return error("PRODUCT_NOT_FOUND");
        JsonObject info = new JsonObject();
        info.addProperty("shop_name", str(shop, "name"));
        info.addProperty("shop_address", str(shop, "address"));
        info.addProperty("timetable", str(shop, "timetable"));
        info.add("stock", offer.get("stock"));
        info.addProperty("price", str(offer, "price"));
        info.addProperty("product_title", str(product, "title"));
        JsonObject productJson = productJson(product, Arrays.asList(offer), false);
        productJson.remove("price");
        info.add("product", productJson);
        info.addProperty("chain_name", str(find("chains", integer(shop, "chain_id")), "name"));
        return ok(info);
    }

    private JsonObject createBooking(Map<String, String> q) {
        JsonObject account = account(q.get("session_id"));
        if (account == null) return error("INVALID_SESSION");
        JsonObject shop = find("shops", id(q.get("shop_id")));
        if (shop == null) return error("SHOP_NOT_FOUND");
        JsonObject product = find("products", id(q.get("product_id")));
        JsonObject offer = product == null ? null : offer(integer(product, "id"), integer(shop, "id"));
        if (offer == null) return error("PRODUCT_NOT_FOUND");
        if (!bool(shop, "can_book") || !bool(product, "can_book") || stock(offer) <= 0) return error("UNAUTHORIZED");
        String promoCode = q.get("promo_code");
        if (!blank(promoCode)) {
            boolean valid = false;
            for (JsonElement code : _data.getAsJsonArray("promo_codes")) valid |= code.getAsString().equalsIgnoreCase(promoCode.trim());
            if (!valid) return error("INVALID_PROMO_CODE");
        }
        JsonObject booking = new JsonObject();
        int id = _nextId++;
        booking.addProperty("id", id);
        booking.addProperty("account_id", integer(account, "id"));
        booking.addProperty("shop_id", integer(shop, "id"));
        booking.addProperty("product_id", integer(product, "id"));
        booking.addProperty("status", "PENDING_ACCEPT");
        booking.addProperty("promo_code", blank(promoCode) ? null : promoCode.trim());
        booking.addProperty("booking_code", Integer.toString(36 * 36 * 36 * 36 * 36 + id * 7919, 36).toUpperCase(Locale.ROOT));
        booking.addProperty("alarm_view", Boolean.valueOf(q.get("alarm_view")));
        booking.addProperty("created", now(0));
        booking.addProperty("pickup_end", now(2 * DAY));
        _data.getAsJsonArray("bookings").add(booking);
        return ok(bookingJson(booking));
    }

    private JsonObject bookings(Map<String, String> q) {
        JsonObject account = account(q.get("session_id"));
        if (account == null) return error("INVALID_SESSION");
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject booking : list("bookings")) {
            if (integer(booking, "account_id").equals(integer(account, "id"))) result.add(bookingJson(booking));
        }
        return ok(array(result));
    }

    /* The states a user may move a booking to, from the states that allow it */
    private static final Map<String, List<String>> USER_CHANGES = new HashMap<String, List<String>>();

    static {
        USER_CHANGES.put("ACCEPT_PICKUP_PENDING", Arrays.asList("PREACCEPT_CONDITIONS"));
        USER_CHANGES.put("PREACCEPT_AND_REFUSED", Arrays.asList("PREACCEPT_CONDITIONS"));
        USER_CHANGES.put("SHOP_NOT_RESPOND", Arrays.asList("PENDING_ACCEPT", "PREACCEPT_CONDITIONS"));
    }

    private JsonObject changeBooking(Integer bookingId, Map<String, String> q) {
        JsonObject account = account(q.get("session_id"));
        if (account == null) return error("INVALID_SESSION");
        JsonObject booking = find("bookings", bookingId);
        if (booking == null || !integer(booking, "account_id").equals(integer(account, "id"))) return error("BOOKING_NOT_FOUND");
        List<String> from = USER_CHANGES.get(q.get("new_state"));
        if (from == null || !from.contains(str(booking, "status"))) return error("INVALID_STATE");
        booking.addProperty("status", q.get("new_state"));
        booking.addProperty("updated_at", now(0));
        return ok(bookingJson(booking));
    }
}
