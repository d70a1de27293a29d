/*
 * Stand-in for Flurry's FlurryAgent: the served com.flurry.android:analytics (12.x, 13.x) has no
 * init(Context, String), which the app calls. Events are logged to logcat and kept in memory
 * after init; before init they are refused, as the real agent does.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

    private static String _apiKey;
    private static final List<String> _events = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String apiKey) {
        // Context is ignored; a null key leaves events refused.
        _apiKey = apiKey;
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, new HashMap<String, String>());
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (_apiKey == null) {
            Log.w("FlurryAgent", "not initialised, event dropped: " + eventId);
            return;
        }
        _events.add(eventId + " " + parameters);
        Log.i("FlurryAgent", eventId + " " + parameters);
    }

    /** The events logged so far, each as "name {parameters}". */
    public static List<String> getLoggedEvents() {
        return new ArrayList<String>(_events);
    }
}
