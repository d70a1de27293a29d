package es.norverex.android.ui.bases;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import es.norverex.android.modules.login.ui.activities.LoginPopupActivity;
import es.norverex.android.utilities.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: the framework action bar with Up, Back offered to the listeners first,
 * and the login gate.
 */
public class BaseActivity extends FragmentActivity {

    /* Request code of the login popup opened by checkRequireLogin */
    public static final int REQUEST_CODE_LOGIN = 0x10C1;

    public interface onBaseActivityInteractionListener {
        /**
         * @return true when the listener consumed Back
         */
        boolean onBaseActivityBackPressed();

        void onBaseActivityLoginResult(boolean success);
    }

    private final List<onBaseActivityInteractionListener> _listeners = new ArrayList<onBaseActivityInteractionListener>();

    public void addBaseActivityInteractionListener(onBaseActivityInteractionListener listener) {
        if (!_listeners.contains(listener)) _listeners.add(listener);
    }

    public void removeBaseActivityInteractionListener(onBaseActivityInteractionListener listener) {
        _listeners.remove(listener);
    }

    @Override
    public void onBackPressed() {
        for (onBaseActivityInteractionListener listener : new ArrayList<onBaseActivityInteractionListener>(_listeners)) {
            if (listener.onBaseActivityBackPressed()) return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports onBaseActivityLoginResult to the listeners: at once when a user is logged in, else
     * after the login popup closes.
     */
    protected void checkRequireLogin() {
        if (new SharedPreferencesManager(this).isUserLoggedIn()) {
            notifyLoginResult(true);
        } else {
            startActivityForResult(new Intent(this, LoginPopupActivity.class), REQUEST_CODE_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN) {
            notifyLoginResult(resultCode == RESULT_OK);
        }
    }

    private void notifyLoginResult(boolean success) {
        for (onBaseActivityInteractionListener listener : new ArrayList<onBaseActivityInteractionListener>(_listeners)) {
            listener.onBaseActivityLoginResult(success);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.setSubtitle(subtitle);
    }

    public void setSubtitle(int resId) {
        setSubtitle(getText(resId));
    }

    public CharSequence getSubtitle() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : actionBar.getSubtitle();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, null));
    }
}
