/*
 * Runs the alarm creation call off the main thread and reports the outcome to the Handler
 * afterwards. The first AlarmForWs picks the call: a UNI_SHOP alarm sends its shop id, and any
 * other type sends latitude, longitude, range and town. Both calls send the stored session id and
 * push id. Any throwable during the call becomes a null response, which onPostExecute reports as a
 * failure with a null error.
 */
package es.norverex.android.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import es.norverex.android.OnAirApplication;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.domain.AlarmForWs;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.BaseResponse;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.WSAlarms;

/**
 * Saves a product for the user: creates its alarm on the server. The handler gets what 0 when
 * saved, or what -1 with the error (a BaseResponse.WsError, or null) in obj.
 */
public class SaveProductTask extends AsyncTask<AlarmForWs, Void, BaseResponseObject<Integer>> {

    private final Handler _handler;

    public SaveProductTask(Handler handler) {
        _handler = handler;
    }

    @Override
    protected BaseResponseObject<Integer> doInBackground(AlarmForWs... alarms) {
        SharedPreferencesManager prefs = new SharedPreferencesManager(OnAirApplication.getSugarContext());
        // Only the first alarm is used, so execute must be given at least one.
        AlarmForWs alarm = alarms[0];
        try {
            if (alarm.getAlarmType() == OnairConstants.AlarmType.UNI_SHOP) {
                return WSAlarms.createUniShopAlarm(prefs.getUserSessionId(), prefs.getPushId(), alarm.getProductId(),
                        alarm.isAvailability(), alarm.getPrice(), alarm.getShopId());
            }
            return WSAlarms.createMultiShopAlarm(prefs.getUserSessionId(), prefs.getPushId(), alarm.getProductId(),
                    alarm.isAvailability(), alarm.getPrice(), alarm.getLatitude(), alarm.getLongitude(), alarm.getRange(), alarm.getTownName());
        } catch (Throwable t) {
            // The failure is only logged. The caller learns of it through the null response.
            Log.d("", "WebService error: ", t);
            return null;
        }
    }

    @Override
    protected void onPostExecute(BaseResponseObject<Integer> response) {
        Message message = _handler.obtainMessage();
        // Success needs both the success flag and valid data. A server-side failure passes its
        // parsed error on to the handler.
        if (response != null && response.isSuccessValid() && response.isDataValid()) {
            message.what = 0;
        } else {
            message.what = -1;
            message.obj = response == null ? null : response.parsedError();
        }
        _handler.sendMessage(message);
    }
}
