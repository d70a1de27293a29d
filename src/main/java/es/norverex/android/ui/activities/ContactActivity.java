/*
 * Hosts ContactFragment behind BaseActivity's login check. On first creation the fragment is
 * committed with commitNow, so _fragment is attached at once; after a recreation it is looked up
 * from the container. The login result either makes the fragment load the account or closes the
 * screen. The send action calls hideKeyword and then sends the form, and the fragment reports back
 * through the two after-send callbacks.
 */
package es.norverex.android.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.ContactFragment;
import es.norverex.android.webservice.BaseResponse;

/**
 * The contact form, behind the login gate; the send action sends it.
 */
public class ContactActivity extends BaseActivity
        implements ContactFragment.ContactFragmentListener, BaseActivity.onBaseActivityInteractionListener {

    private ContactFragment _fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        setTitle(R.string.ab_title_contact);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            _fragment = ContactFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, _fragment);
            // commitNow rather than commit, so the fragment is attached before checkRequireLogin
            // runs below.
            transaction.commitNow();
        } else {
            _fragment = (ContactFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_FL);
        }

        // Added before checkRequireLogin, so this activity is registered to receive the login
        // result.
        addBaseActivityInteractionListener(this);
        checkRequireLogin();
    }

    @Override
    public void onBaseActivityLoginResult(boolean success) {
        if (success) {
            // At the start the fragment loads the account itself once its view is up
            if (_fragment.getView() != null) _fragment.loadAccount();
        } else {
            // Without a login the form cannot be used, so the screen closes.
            finish();
        }
    }

    @Override
    public boolean onBaseActivityBackPressed() {
        // Returns false for every back press; this screen adds no Back handling of its own.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            _fragment.hideKeyword();
            _fragment.sendContactForm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void afterSendContactEmail(boolean successWebService, BaseResponse.WsError error) {
        // Closes only on success, so after a failed send the form stays filled for another try.
        if (successWebService) finish();
    }

    @Override
    public void afterSendConfirmationEmail(boolean successWebService, BaseResponse.WsError error) {
        // Closes whether or not the confirmation call succeeded.
        finish();
    }
}
