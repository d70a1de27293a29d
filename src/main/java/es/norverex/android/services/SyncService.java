package es.norverex.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.norverex.android.domain.Alarm;
import es.norverex.android.domain.AlarmForWs;
import es.norverex.android.domain.Location;
import es.norverex.android.domain.MultiShop;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.ShopWithModels;
import es.norverex.android.domain.Town;
import es.norverex.android.utilities.DateUtilities;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseArrayErrorString;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSAlarms;

import java.util.Date;
import java.util.List;

/**
 * Servicio que realiza la sincronización con el servidor de las alarmas
 */

public class SyncService extends IntentService {
    // ---------------------------------------------------
    //   Enums
    // ---------------------------------------------------

    public enum Action {
        SYNC,
        FORCE_SYNC,
        FORCE_SYNC_AND_CLEAR
    }


    // ---------------------------------------------------
    //   Consts
    // ---------------------------------------------------

    public static final String EXTRA__ACTION = "action";


    // ---------------------------------------------------
    //   Constructores
    // ---------------------------------------------------

    public SyncService(){
        // The name passed to IntentService names its worker thread; intents are handled one at a
        // time off the main thread.
        super(SyncService.class.getName());
    }


    // ---------------------------------------------------
    //   Overrides
    // ---------------------------------------------------

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean canSync = true;

        // Get sync action from intent extra
        Action action = EnumUtilities.deserialize(Action.class).from(EXTRA__ACTION, intent);
        if (action != null){
            switch (action){
                // Only plain SYNC checks canSync; FORCE_SYNC and FORCE_SYNC_AND_CLEAR always run.
                case SYNC:
                    canSync = canSync();
                    if (canSync){
                        sync();
                    }
                    break;
                case FORCE_SYNC:
                    sync();
                    break;
                case FORCE_SYNC_AND_CLEAR:
                    syncAndClear();
                    break;
            }
        }
        // The broadcast goes out even when the action is null or the sync was skipped, so
        // listeners always hear back; canSync stays true unless a SYNC run found nothing to do.
        sendLocalBroadcast(action, canSync);
    }


    // ---------------------------------------------------
    //   Private Methods
    // ---------------------------------------------------

    private void sendLocalBroadcast(Action action, boolean syncFinished) {
        Intent intent = SyncManager.getIntentForSyncBroadcast(action, syncFinished);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }


    /**
     * Método que comprueba si se puede realizar la sincronización.
     * @return Valor booleano que indica si se puede realizar la sincronización.
     */
    private boolean canSync() {
        // Get date of last sync from shared preferences
        Date lastSyncDate = new SharedPreferencesManager(getApplicationContext()).getAlarmLastSync();
        // Create date with today date
        String todayDate = DateUtilities.getStringDate(new Date());

        // True when queued creates exist or any alarm has a non-DEFAULT sync status; either forces
        // a sync regardless of date.
        boolean sync;

        // Check if there are pending alarms for WS
        sync = !AlarmForWs.listAll(AlarmForWs.class).isEmpty();

        // Check if there are pending alarms to sync
        for(Alarm alarm : Alarm.listAll(Alarm.class)){
            if(alarm.getSyncAction() != Alarm.SyncStatus.DEFAULT) {
                sync = true;
                break;
            }
        }

        // Sync if there was no previous sync, there are pending alarms or the last sync was not today
        if(lastSyncDate == null || sync || !todayDate.equalsIgnoreCase(DateUtilities.getStringDate(lastSyncDate))){
            return true;
        } else{
            return false;
        }
    }

    /**
     * Método que borra todos los datos de la BBDD.
     */
    private void clearAll() {
        // Delete Alarm from database
        try{
            Alarm.deleteAll(Alarm.class);
        } catch (Exception e){

        }

        // Delete  AlarmForWs from database
        try{
            AlarmForWs.deleteAll(AlarmForWs.class);
        } catch (Exception e) {

        }

        // Delete Location from database
        try{
            Location.deleteAll(Location.class);
        } catch (Exception e) {

        }

        // Delete MultiShop from database
        try{
            MultiShop.deleteAll(MultiShop.class);
        } catch (Exception e) {

        }

        // Delete Shop from database
        try{
            Shop.deleteAll(Shop.class);
        } catch (Exception e) {

        }

        // Delete ShopWithModels from database
        try{
            ShopWithModels.deleteAll(ShopWithModels.class);
        } catch (Exception e) {

        }

        // Clearing the date makes the next SYNC run unconditionally, since canSync returns true on
        // a null last sync.
        new SharedPreferencesManager(getApplicationContext()).setAlarmLastSync(null);
    }

    /**
     * Método que sincroniza y borra todos los datos de la BBDD.
     */
    private void syncAndClear(){
        // Pending local changes are sent first; clearing before sync would discard them without
        // ever reaching the server.
        sync();
        clearAll();
    }

    /**
     * Método que realiza la sincronización con el servidor.
     */
    private void sync(){
        SharedPreferencesManager pref = new SharedPreferencesManager(getApplicationContext());
        boolean canUpdateLastSyncDate = false;

        String usid = pref.getUserSessionId();
        String pushId = pref.getPushId();
        Town town = pref.getTown();
        Integer range = pref.getRange();

        // WS Create
        boolean allDataCreated = false;
        // Without a session id and push id nothing is created or updated, both flags stay false,
        // and the last sync date is never written even if the fetch succeeds.
        if(usid != null && pushId != null){
            allDataCreated = true;
            List<AlarmForWs> alarmsForWs = AlarmForWs.listAll(AlarmForWs.class);
            for(AlarmForWs alarmForWs : alarmsForWs){
                if(!syncCreate(alarmForWs, usid, pushId))
                    allDataCreated = false;
            }
        }

        // WS Update
        boolean allDataSynced = false;
        if(usid != null && pushId != null){
            allDataSynced = true;
            List<Alarm> alarms = Alarm.listAll(Alarm.class);
            for(Alarm alarm : alarms){
                // UPDATE
                if(alarm.getSyncAction() == Alarm.SyncStatus.UPDATED){
                    if(!syncUpdate(alarm, usid, pushId, town, range))
                        allDataSynced = false;
                }
                // DELETE
                else if(alarm.getSyncAction() == Alarm.SyncStatus.DELETED){
                    if(!syncDelete(alarm, usid))
                        allDataSynced = false;
                }
            }
        }

        // WS GetAll
        if(usid != null){
            // Get all alarms from WS
            BaseResponseArray<Alarm> response = getAllAlarms(usid);

            // Check if all response is valid
            if(response != null && response.isSuccessValid() && response.isDataValid()){
                canUpdateLastSyncDate = true;

                // Delete all DEFAULT alarm from database
                deleteAlarmsFromDB();

                List<Alarm> alarms = response.getData();
                for(Alarm alarm : alarms){
                    if(!syncRefresh(alarm)) canUpdateLastSyncDate = false;
                }
            }
        }

        // Update last sync date
        if(allDataCreated && allDataSynced && canUpdateLastSyncDate)
            pref.setAlarmLastSync(new Date());
        // IntentService stops itself once every queued intent has been handled.
    }

    /**
     * Método que almacena una alarma en la BBDD.
     * @param alarm La alarma a almacenar.
     * @return Valor booleano que indica si es almacenada correctamente.
     */
    private boolean syncRefresh(Alarm alarm) {
        MultiShop ms = null;
        Shop shop = null;
        Location location = null;

        Alarm dbAlarm = null;
        // Matches on the server alarm id, not the local row id; with several matches only the
        // first row is reused.
        List<Alarm> dbAlarms = Alarm.find(Alarm.class, "_ALARM_ID = ?", String.valueOf(alarm.getAlarmId()));
        if(!dbAlarms.isEmpty()) dbAlarm = dbAlarms.get(0);

        boolean isOk;
        // INSERT
        if(dbAlarm == null){
            // Shop and location
            if(alarm.getShop() != null){
                shop = alarm.getShop();
                if(alarm.getShop().getLocation() != null)
                    location = alarm.getShop().getLocation();
            }

            // MultiShop
            if(alarm.getMultiShop() != null)
                ms = alarm.getMultiShop();
        }
        // UPDATE
        else{
            // Alarm
            alarm.setId(dbAlarm.getId());

            // Shop and location
            if(alarm.getShop() != null){
                shop = alarm.getShop();
                shop.setId(dbAlarm.getShop() != null ? dbAlarm.getShop().getId() : null);
                if(alarm.getShop().getLocation() != null){
                    location = alarm.getShop().getLocation();
                    location.setId(dbAlarm.getShop() != null && dbAlarm.getShop().getLocation() != null
                            ? dbAlarm.getShop().getLocation().getId() : null);
                }
            }

            // MultiShop
            if(alarm.getMultiShop() != null){
                ms = alarm.getMultiShop();
                ms.setId(dbAlarm.getMultiShop() != null ? dbAlarm.getMultiShop().getId() : null);
            }
        }

        // Save location, shop, multi-shop and alarm into database
        if(location != null) location.save();
        if(shop != null) shop.save();
        if(ms != null) ms.save();
        if(alarm != null) alarm.save();

        // Success means the save produced a positive row id; a null or zero id counts as a failed
        // refresh.
        if(alarm != null && alarm.getId() != null && alarm.getId() > 0L){
            isOk = true;
        } else{
            isOk = false;
        }

        return isOk;
    }

    /**
     * Método que crea una nueva alarma en el servidor y la quita de las pendientes de la BBDD.
     * @param alarmForWs La alarma a crear.
     * @param usid String con el UserSessionId de la sesión activa.
     * @param pushId String con el PushId.
     * @return Valor booleano que indica si es creada correctamente.
     */
    private boolean syncCreate(AlarmForWs alarmForWs, String usid, String pushId) {
        boolean isOk;
        // Call ws
        BaseResponseObject<Integer> responseObject = createAlarm(alarmForWs, usid, pushId);

        // Check if response is valid
        if(responseObject != null && responseObject.isSuccessValid() && responseObject.isDataValid()){
            // The queued create is removed only after the server accepted it, so failures stay
            // queued for the next run.
            alarmForWs.delete();
            isOk = true;
        } else{
            isOk = false;
        }

        return isOk;
    }

    /**
     * Método que actualiza una alarma en la BBDD.
     * @param alarm La alarma a actualizar.
     * @param usid String con el UserSessionId de la sesión activa.
     * @param pushId String con el PushId.
     * @param town Ciudad de la alarma Multi-Shop.
     * @param range Rango de la alarma Multi-Shop.
     * @return Valor booleano que indica si es actualizada correctamente.
     */
    private boolean syncUpdate(Alarm alarm, String usid, String pushId, Town town, Integer range) {
        BaseResponseObject<String> response = null;

        // UNI-SHOP
        if(alarm.getShop() != null){
            response = updateUniShopAlarm(alarm, usid, pushId);
        }
        // MULTI-SHOP
        else if(alarm.getShop() == null && town != null && range != null){
            response = updateMultiShopAlarm(alarm, usid, pushId, town, range);
        }

        // Check if response is valid
        boolean isOk;
        if(response != null && response.isSuccessValid() && response.isDataValid()){
            // A null sync status marks the alarm as synced on success; the positive id check
            // guards a failed save.
            alarm.setSyncAction(null);
            alarm.save();
            isOk = (alarm.getId() != null && alarm.getId() > 0L);
        } else{
            isOk = false;
        }

        return isOk;
    }

    /**
     * Método que borra una alarma en la BBDD.
     * @param alarm La alarma a borrar.
     * @param usid String con el UserSessionId de la sesión activa.
     * @return Valor booleano que indica si es borrada correctamente.
     */
    private boolean syncDelete(Alarm alarm, String usid) {
        boolean isOk;
        // Call ws
        BaseResponseObject<String> responseObject = deleteAlarm(alarm, usid);

        // Check if response is valid
        if(responseObject != null && responseObject.isSuccessValid() && responseObject.isDataValid()){
            // The local row is removed only once the server confirmed the delete; otherwise it
            // stays DELETED and is retried.
            alarm.delete();
            isOk = true;
        } else{
            isOk = false;
        }

        return isOk;
    }

    /**
     * Método que borra todos las alarmas por defecto (las que están en el servidor).
     * para poder reseguir todas las alarmas del servidor.
     */
    public void deleteAlarmsFromDB() {
        List<Alarm> listAlarm = Alarm.listAll(Alarm.class);
        for(Alarm alarm : listAlarm){
            if(alarm.getSyncAction() == Alarm.SyncStatus.DEFAULT){
                alarm.delete();
            }
        }
    }


    // ---------------------------------------------------
    //   WebService
    // ---------------------------------------------------

    /**
     * Método para crear una alarma.
     * @param alarmForWs La alarma a crear.
     * @param usid String con el UserSessionId de la sesión activa.
     * @param pushId String con el PushId.
     * @return Objeto con la respuesta de la petición.
     */
    private BaseResponseObject<Integer> createAlarm(AlarmForWs alarmForWs, String usid, String pushId) {
        // Starts from an error response so a thrown call or an unmatched type still returns an
        // object the caller treats as failure.
        BaseResponseObject<Integer> responseObject = new BaseResponseObjectErrorString<>();
        try{
            switch (alarmForWs.getAlarmType()){
                case UNI_SHOP:
                    responseObject = WSAlarms.createUniShopAlarm(
                            usid,
                            pushId,
                            alarmForWs.getProductId(),
                            alarmForWs.isAvailability(),
                            alarmForWs.getPrice(),
                            alarmForWs.getShopId()
                    );
                    break;

                case MULTI_SHOP:
                    responseObject = WSAlarms.createMultiShopAlarm(
                            usid,
                            pushId,
                            alarmForWs.getProductId(),
                            alarmForWs.isAvailability(),
                            alarmForWs.getPrice(),
                            alarmForWs.getLatitude(),
                            alarmForWs.getLongitude(),
                            alarmForWs.getRange(),
                            alarmForWs.getTownName()
                    );
                    break;
            }
        } catch(Throwable t){
            // Network errors are only logged; the caller sees the default error response and
            // reports failure.
            Log.d("", "WebService error: ", t);
        }
        return responseObject;
    }

    /**
     * Método para actualizar una alarma Uni-Shop.
     * @param alarm La alarma a actualizar.
     * @param usid String con el UserSessionId de la sesión activa.
     * @param pushId String con el PushId.
     * @return Objeto con la respuesta de la petición.
     */
    private BaseResponseObject<String> updateUniShopAlarm(Alarm alarm, String usid, String pushId) {
        BaseResponseObject<String> responseObject = new BaseResponseObjectErrorString<>();
        try{
            if(alarm.getShop() != null){
                responseObject = WSAlarms.updateUniShopAlarm(
                        alarm.getAlarmId(),
                        usid,
                        alarm.getProductId(),
                        pushId,
                        alarm.getShop().getShopId(),
                        alarm.getPriceTreshold(),
                        alarm.getAvailability()
                );
            }
        } catch(Throwable t){
            Log.d("", "WebService error: ", t);
        }
        return responseObject;
    }

    /**
     * Método para actualizar una alarma Multi-Shop.
     * @param alarm La alarma a actualizar.
     * @param usid String con el UserSessionId de la sesión activa.
     * @param pushId String con el PushId.
     * @param town Ciudad de la alarma Multi-Shop.
     * @param range Rango de la alarma Multi-Shop.
     * @return Objeto con la respuesta de la petición.
     */
    private BaseResponseObject<String> updateMultiShopAlarm(Alarm alarm, String usid, String pushId, Town town, Integer range) {
        BaseResponseObject<String> responseObject = new BaseResponseObjectErrorString<>();
        try{
            if(alarm.getShop() == null){
                responseObject = WSAlarms.updateMultiShopAlarm(
                        alarm.getAlarmId(),
                        usid,
                        alarm.getProductId(),
                        pushId,
                        town.getLatitude(),
                        town.getLongitude(),
                        range,
                        town.getName(),
                        alarm.getPriceTreshold(),
                        alarm.getAvailability()
                );
            }
        } catch(Throwable t){
            Log.d("", "WebService error: ", t);
        }
        return responseObject;
    }

    /**
     * Método para borrar una alarma.
     * @param alarm La alarma a borrar.
     * @param usid String con el UserSessionId de la sesión activa.
     * @return Objeto con la respuesta de la petición.
     */
    private BaseResponseObject<String> deleteAlarm(Alarm alarm, String usid) {
        BaseResponseObject<String> responseObject = new BaseResponseObjectErrorString<>();
        try{
            responseObject = WSAlarms.deleteAlarm(alarm.getAlarmId(), usid);
        } catch(Throwable t){
            Log.d("", "WebService error: ", t);
        }
        return responseObject;
    }

    /**
     * Método para obtener todas las alarmas.
     * @param usid String con el UserSessionId de la sesión activa.
     * @return Objeto con la respuesta de la petición.
     */
    private BaseResponseArray<Alarm> getAllAlarms(String usid) {
        BaseResponseArray<Alarm> allAlarms = new BaseResponseArrayErrorString<>();
        try{
            allAlarms = WSAlarms.getAlarms(usid);
        } catch(Throwable t){
            Log.d("", "WebService error: ", t);
        }
        return allAlarms;
    }
}
