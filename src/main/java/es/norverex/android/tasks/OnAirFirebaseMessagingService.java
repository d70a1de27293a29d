/*
 * Receives Firebase Cloud Messaging pushes and keeps the device token in the OnairPrefs shared
 * preferences. onMessageReceived turns a data payload into a call to NotificationOpener, reading
 * the target entity from a JSON string under the custom key; a notification payload is only
 * logged. onNewToken writes each refreshed token under device-id, and getToken_2 reads it back for
 * callers.
 */
package es.norverex.android.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import es.norverex.android.utilities.NotificationOpener;

import java.util.Map;

import org.json.JSONObject;

public class OnAirFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "FirebaseMsgService";

    @Override public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0)
        {
            Map<String, String> data = remoteMessage.getData();
            Log.d(TAG, "Message data payload: " + data);

            // These defaults are passed on when parsing fails: if custom is missing or not valid
            // JSON, the type stays empty and the id stays -1; if entity parses but entity_id does
            // not, only the id stays -1.
            String entityType = "";
            int entityId = -1;
            String jsonDataString = data.get("custom");

            // Extract data
            try
            {
                JSONObject jsonObject = new JSONObject(jsonDataString);
                entityType = jsonObject.getString("entity");
                entityId = jsonObject.getInt("entity_id");
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }

            // Runs even after a parse failure, so a message with a bad custom field still reaches
            // NotificationOpener with its title and description.
            NotificationOpener.remoteNotification(this, data.get("title"), data.get("description"), entityType, entityId);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null)
        {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    public static String getToken_2(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("OnairPrefs", MODE_PRIVATE);
        // Returns an empty string until onNewToken has stored a token.
        String token = settings.getString("device-id", "");

        Log.d(TAG, "getToken token: " + token);

        return token;
    }

    /**
     * Stores the refreshed token in the app preferences.
     */
    @Override
    public void onNewToken(String token)
    {
        Log.d(TAG, "Refreshed token: " + token);

        SharedPreferences settings = getSharedPreferences("OnairPrefs", MODE_PRIVATE);
        settings.edit()
            .putString("device-id", token)
            .apply();
    }
}
