/*
 * Links callers to SyncService. Static helpers start the service with a SYNC, FORCE_SYNC or
 * FORCE_SYNC_AND_CLEAR action extra. The same class builds and reads the completion intent that
 * SyncService broadcasts locally. Each instance owns one SyncBroadcast bound to a listener.
 * registerReceiver and unregisterReceiver should be called as a pair on the same instance.
 */
package es.norverex.android.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.norverex.android.utilities.EnumUtilities;

public class SyncManager {

    // ---------------------------------------------------
    //   Consts
    // ---------------------------------------------------

    final static String BROADCAST_ACTION__ALARM = "es.norverex.android.SYNC_FINISHED";
    /**
     * These extra keys are shared by getIntentForSyncBroadcast and the obtain methods, so changing
     * one side alone breaks the reading.
     */
    private static final String BROADCAST_EXTRA__SYNC_ACTION = "sync-action";
    private static final String BROADCAST_EXTRA__CAN_SYNC = "can-sync";


    // ---------------------------------------------------
    //   Vars
    // ---------------------------------------------------

    private Context _context;
    /**
     * Created once per manager, so unregisterReceiver removes the same object that
     * registerReceiver added.
     */
    private SyncBroadcast _broadcast;


    // ---------------------------------------------------
    //   Constructores
    // ---------------------------------------------------

    public SyncManager(Context context, SyncBroadcast.BroadcastListener broadcastListener) {
        _context = context;
        _broadcast = new SyncBroadcast(broadcastListener);
    }


    // ---------------------------------------------------
    //   Static Methods
    // ---------------------------------------------------

    static Intent getIntentForSyncBroadcast(SyncService.Action syncAction, boolean syncOk) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION__ALARM);

        // The enum is stored as a Serializable extra and may be null when the service found no
        // action.
        intent.putExtra(BROADCAST_EXTRA__SYNC_ACTION, syncAction);
        intent.putExtra(BROADCAST_EXTRA__CAN_SYNC, syncOk);

        return intent;
    }

    /**
     * Returns null for a null intent, a missing extra, or a cast or unparcel failure, which is
     * logged and swallowed.
     */
    static SyncService.Action obtainSyncActionFromIntent(Intent intent){
        SyncService.Action syncAction = null;

        if (intent == null){
            return syncAction;
        }
        try{
            syncAction = (SyncService.Action) intent.getSerializableExtra(BROADCAST_EXTRA__SYNC_ACTION);
        } catch (Throwable t){
            t.printStackTrace();
        }
        return syncAction;
    }

    static boolean obtainCanSyncFromIntent(Intent intent) {
        // Defaults to true, so a null intent or a missing extra reads as sync allowed.
        boolean canSync = true;

        if (intent == null){
            return canSync;
        }
        try{
            canSync = intent.getBooleanExtra(BROADCAST_EXTRA__CAN_SYNC, true);
        } catch (Throwable t){
            t.printStackTrace();
        }
        return canSync;
    }

    /**
     * With SYNC, the service first checks canSync and skips the run when nothing is pending and a
     * sync already happened today.
     */
    public static void sync(Context context) {
        // Intent to call intent service
        Intent intent = new Intent(context, SyncService.class);
        // Add action for the service
        EnumUtilities.serialize(SyncService.Action.SYNC).to(SyncService.EXTRA__ACTION, intent);

        // Call intent service
        context.startService(intent);
    }

    /**
     * FORCE_SYNC runs the sync without the canSync check.
     */
    public static void forceSync(Context context) {
        // Intent to call intent service
        Intent intent = new Intent(context, SyncService.class);

        // Add action for the service
        EnumUtilities.serialize(SyncService.Action.FORCE_SYNC).to(SyncService.EXTRA__ACTION, intent);

        // Call intent service
        context.startService(intent);
    }

    /**
     * Syncs first, then deletes every local alarm, shop, location and multi-shop table and clears
     * the last-sync date.
     */
    public static void forceSyncAndClear(Context context) {
        // Intent to call intent service
        Intent intent = new Intent(context, SyncService.class);

        // Add action for the service
        EnumUtilities.serialize(SyncService.Action.FORCE_SYNC_AND_CLEAR).to(SyncService.EXTRA__ACTION, intent);

        // Call intent service
        context.startService(intent);
    }

    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter(SyncManager.BROADCAST_ACTION__ALARM);
        // LocalBroadcastManager delivers only broadcasts sent within this app process, which
        // matches the sendBroadcast call in SyncService.
        LocalBroadcastManager.getInstance(_context).registerReceiver(_broadcast, intentFilter);
    }

    public void unregisterReceiver() {
        // Must follow registerReceiver on this same instance; the receiver object passed here is
        // the one that was registered.
        LocalBroadcastManager.getInstance(_context).unregisterReceiver(_broadcast);
    }

}
