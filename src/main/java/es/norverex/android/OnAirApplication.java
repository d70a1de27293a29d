/*
 * Application class that, on creation, starts Facebook app events, Crashlytics, OneSignal push,
 * Flurry and the shared image loader, and keeps app-wide filter state. That state maps each filter
 * group to a stack of FilterParams: pushFilter merges new filters with the current top before
 * pushing, getFilter peeks at the top, and popFilter removes it. The filter map and the static
 * context used by sortSizes are both set in onCreate, so callers depend on it having run.
 */
package es.norverex.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.orm.SugarApp;

import es.norverex.android.constants.OnairConstants.FilterGroup;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.modules.filters.filters.FilterAbs;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnAirApplication extends SugarApp {
    private static final int pendingNotificationsAlarmId = 0x0;
    private static final int pendingNotificationsBookingId = 0x0;

    /**
     * Per group, a list used as a stack whose last element is the current filter set; null until
     * clearFilters runs.
     */
    private Map<FilterGroup, List<FilterParams>> _filters;

    @Override
    public void onCreate() {
        super.onCreate();

        AppEventsLogger.activateApp(this);
        Fabric.with(this, new Crashlytics());
        // Creates the filter map that every filter method dereferences.
        clearFilters();

        /* One Signal */
        OneSignal.startInit(this)
                .filterOtherGCMReceivers(true)
                .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(OSNotificationOpenResult result) {
                    }
                })
                .setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {
                    @Override
                    public void notificationReceived(OSNotification notification) {
                    }
                }).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        /* Flurry */
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        // Create global configuration and initialize static ImageLoader using it.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Images are decoded as RGB_565, subsampled, cached in memory and on disk, held in a
        // weak-reference memory cache, and loaded on at most three threads.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .threadPoolSize(3)  // Limit the pool size. Max 3
                .build();
        // Must run before any ImageLoading call, since those all use this shared instance.
        ImageLoader.getInstance().init(config);

        // Aprovechamos y obtenemos el contexto de la aplicacion para leer el archivo de tallas por prendas
        OnAirApplication._context = getApplicationContext();
    }

    public void clearFilters() {
        _filters = new HashMap<FilterGroup, List<FilterParams>>();
    }

    /**
     * Drops the whole stack for that group, not just its top.
     */
    public void clearFilter(FilterGroup group) {
        _filters.remove(group);
    }

    /**
     * Peeks without removing; returns null when the group has no stack or an empty one.
     */
    public FilterParams getFilter(FilterGroup filterGroup) {
        List<FilterParams> category = _filters.get(filterGroup);

        if (category == null || category.isEmpty())
            return null;

        return category.get(category.size() - 1);
    }

    /**
     * Each new filter is matched against the previous top's filters, and the first one of the same
     * type is handled by the new filter's behaviour: OVERWRITE and BLOCK call overwrite in that
     * mode, and NOTHING leaves it. The labelled continue then skips any later same-type matches.
     */
    public void pushFilter(FilterGroup filterGroup, FilterParams filters) {
        List<FilterParams> category = _filters.get(filterGroup);
        if (category == null)
            category = new ArrayList<FilterParams>();

        // The first push for a group is stored as given, with nothing to merge.
        if (category.size() > 0) {
           FilterParams filtersParams = getFilter(filterGroup);

            // Only the first previous filter of the same type is applied
            nextFilter:
            for (FilterAbs filterMismoTipo : filters.getFilters()) {
                for (FilterAbs filterViejo : filtersParams.getFilters()) {
                    if (filterMismoTipo.getType() == filterViejo.getType()) {
                        switch (filterMismoTipo.getBehaviour()) {
                            case OVERWRITE:
                                filterMismoTipo.overwrite(filterViejo, Filter.Behaviour.OVERWRITE);
                                continue nextFilter;
                            case BLOCK:
                                filterMismoTipo.overwrite(filterViejo, Filter.Behaviour.BLOCK);
                                continue nextFilter;
                            case NOTHING:
                                continue nextFilter;
                            default:
                                throw new IllegalArgumentException("Non implemented filter behaviour");
                        }
                    }
                }
            }
        }

        category.add(filters);
        // Needed for a group seen for the first time, whose new list is not yet in the map.
        _filters.put(filterGroup, category);
    }

    /**
     * Returns null when there is nothing to pop; for an unknown group the put maps it to null,
     * which getFilter and pushFilter treat as empty.
     */
    public FilterParams popFilter(FilterGroup filterGroup) {
        List<FilterParams> category = _filters.get(filterGroup);
        FilterParams ret = category == null || category.isEmpty() ? null : category.remove(category.size() - 1);
        _filters.put(filterGroup, category);
        return ret;
    }

    /* Leo el archivo donde estan las tallas  */
    public static List<String> sortSizes() {
        List<String> sizes = new ArrayList<String>();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(OnAirApplication._context.getResources().getAssets().open("sizes/sizes.txt")));
            String line;
            while ((line = in.readLine()) != null) sizes.add(line);
        } catch (IOException e) {
            Log.d("--->>> error", e.toString());
        } finally {
            if ( in != null ) {
                try {
                    in.close();
                } catch ( IOException e) {
                    Log.d("--->>> error", e.toString());
                }
            }
        }
        return sizes;
    }

    private static Context _context;
}
