/*
 * Loads all stored Alarm rows except those marked DELETED on a background thread. It keeps the
 * last delivered list in _data so a restarted loader can hand it back at once. onStartLoading
 * delivers that cached list and forces a new query only when there is no cache or the content
 * changed. onStopLoading cancels a running load, and onReset cancels it and drops the cache.
 */
package es.norverex.android.modules.my_products.tasks;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import es.norverex.android.domain.Alarm;

import java.util.ArrayList;
import java.util.List;

/**
 *  Clase encargada de cargar en segundo plano la lista de alarmas de la bbdd
 */
public class MyProductsDbLoader extends AsyncTaskLoader<List<Alarm>> {

    // ---------------------------------------------------
    //   Vars
    // ---------------------------------------------------

    private List<Alarm> _data;


    // ---------------------------------------------------
    //   Constructores
    // ---------------------------------------------------

    public MyProductsDbLoader(Context context) {
        super(context);
    }


    // ---------------------------------------------------
    //   Overrides
    // ---------------------------------------------------

    @Override
    public List<Alarm> loadInBackground() {
        // Get alarms from database
        List<Alarm> alarms = Alarm.listAll(Alarm.class);
        // Alarms marked DELETED stay in the database until the sync removes them on the server, so
        // they are filtered out here; for example, stored alarms DEFAULT, UPDATED and DELETED give
        // a list of two.
        List<Alarm> resultAlarms =  new ArrayList<>();
        for(Alarm alarm : alarms){
            if(alarm.getSyncAction() != Alarm.SyncStatus.DELETED)
                resultAlarms.add(alarm);
        }
        return resultAlarms;
    }

    @Override
    public void deliverResult(List<Alarm> data) {
        // A result that arrives after reset is not shown; resources are released first.
        if(isReset()){
            onReleaseResources();
        }

        List<Alarm> oldData = _data;
        _data = data;

        if(isStarted()){
            super.deliverResult(data);
        }

        // The old list is released only after the new one is delivered, and not when the same list
        // comes back again, as when onStartLoading redelivers the cache.
        if(oldData != null && oldData != data){
            onReleaseResources();
        }
    }

    @Override
    protected void onStartLoading() {
        if(_data != null)
            deliverResult(_data);

        // takeContentChanged clears the flag as it reads it, so it is read once and kept.
        boolean takeContentChanged = takeContentChanged();

        if(takeContentChanged || _data == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(List<Alarm> data) {
        super.onCanceled(data);

        onReleaseResources();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Stops any running load before the cached list is released and cleared.
        onStopLoading();

        if(_data != null){
            onReleaseResources();
            _data = null;
        }
    }


    // ---------------------------------------------------
    //   Protected Methods
    // ---------------------------------------------------

    protected void onReleaseResources(){

    }


}
