/*
 * Turns a remote message into a posted notification, with blank title and text falling back to
 * string resources. The group id picks which screen a tap opens and which sound plays. The
 * notification is posted on a "default" channel, which is created first on Android 8 and later.
 * Group id and target id serve as the notification's tag and id, so a later message with the same
 * pair replaces the earlier one.
 */
package es.norverex.android.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import es.norverex.android.R;
import es.norverex.android.modules.books.activities.MyBookingListActivity;
import es.norverex.android.ui.activities.SplashActivity;
import es.norverex.android.ui.navdrawers.NavDrawerActivity;

import java.util.Random;

public class NotificationOpener {
    private NotificationOpener() {
    }

    public static void remoteNotification(Context context, String msgTitle, String text, String groupId, Integer targetId) {
        // Titulo por defecto si no estuviera definido
        if (StringUtilities.isBlank(msgTitle)) {
            msgTitle = context.getString(R.string.app_name);
        }

        // Mensaje por defecto si no estuviera definido
        if (StringUtilities.isBlank(text)) {
            text = context.getString(R.string.noti_remote_notification_text);
        }

        Intent notificationIntent;
        // This match ignores case, but the sound choice below compares "Alarm" exactly, so "alarm"
        // opens the alarm view yet plays the other custom sound.
        if ("Alarm".equalsIgnoreCase(groupId)) {
            // Abre la vista de alarmas
            notificationIntent = NavDrawerActivity.NavDrawerActivityNewInstance(context, 2, targetId);
        } else if ("Booking".equalsIgnoreCase(groupId)) {
            notificationIntent = MyBookingListActivity.newIntentInstance(context, targetId);
        } else {
            notificationIntent = new Intent(context, SplashActivity.class);
        }
        // A random request code keeps each pending intent distinct, so FLAG_UPDATE_CURRENT does
        // not overwrite the extras held by another notification's intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification noti = new NotificationCompat.Builder(context, "default").setSmallIcon(R.drawable.ic_notificacion)
                .setStyle(new
                        NotificationCompat.BigTextStyle().bigText(text)).setContentTitle(msgTitle).setContentText(text).setAutoCancel(true)
                .setContentIntent(contentIntent).build();

        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        noti.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Defaults are reset to zero so that the system supplies only vibration, plus sound when
        // no group id is given.
        noti.defaults = 0;
        noti.defaults |= Notification.DEFAULT_VIBRATE;
        if (groupId == null || groupId.isEmpty()) {
            noti.defaults |= Notification.DEFAULT_SOUND;
        } else if ("Alarm".equals(groupId)) {
            noti.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sa_hora_comprar_nueva);
        } else {
            noti.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sa_dinosaurio);
        }

        noti.ledARGB = context.getResources().getColor(R.color.notification_alarm_fired);
        noti.ledOnMS = 1000;
        noti.ledOffMS = 1000;

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification shows only on a channel that exists
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("default",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // targetId is unboxed to an int here, so it must not be null.
        notificationManager.notify(groupId, targetId, noti);
    }

}
