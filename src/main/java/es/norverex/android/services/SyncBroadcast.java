/*
 * Receives the local broadcast sent when a sync run ends and passes its action and can-sync flag
 * to an optional listener. SyncManager creates this receiver with the listener and registers it,
 * and SyncService sends the intent it reads.
 */
package es.norverex.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncBroadcast extends BroadcastReceiver{
    private static final String TAG = "SyncBroadcast";

    // ---------------------------------------------------
    //   Interface
    // ---------------------------------------------------

    public interface BroadcastListener{
        /**
         * syncFinished is false when a SYNC request was skipped because nothing was pending and a
         * sync already ran today; action can be null if the service got no readable action.
         */
        void onSyncFinished(SyncService.Action action, boolean syncFinished);
    }


    // ---------------------------------------------------
    //   Vars
    // ---------------------------------------------------

    private BroadcastListener _callbacks;


    // ---------------------------------------------------
    //   Constructores
    // ---------------------------------------------------

    public SyncBroadcast() { this(null); }

    public SyncBroadcast(BroadcastListener callbacks) {
        _callbacks = callbacks;
    }


    // ---------------------------------------------------
    //   Overrides
    // ---------------------------------------------------

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored.
        if (action == null){
            return;
        }
        if (action.equals(SyncManager.BROADCAST_ACTION__ALARM)){
            boolean syncFinished = SyncManager.obtainCanSyncFromIntent(intent);
            SyncService.Action syncAction = SyncManager.obtainSyncActionFromIntent(intent);
            // The no-argument constructor leaves the listener null, so the broadcast is read and
            // then dropped.
            if (_callbacks != null)
                _callbacks.onSyncFinished(syncAction, syncFinished);
        }
    }

}
