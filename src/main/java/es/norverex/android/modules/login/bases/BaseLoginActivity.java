/*
 * Base for login-flow screens that closes them in a chain. A child started through
 * onStartActivityForClose returns its result here. A RESULT_SUCCESS from that child makes this
 * screen report success and finish too, so one success unwinds every screen started this way.
 */
package es.norverex.android.modules.login.bases;

import android.app.Activity;
import android.content.Intent;

import es.norverex.android.ui.bases.BaseActivity;

public class BaseLoginActivity extends BaseActivity {


    //region Constants
    public static final int LOGIN_REQUEST = 1;
    public static final int RESULT_SUCCESS = Activity.RESULT_OK;
    //endregion


    //region Call backs
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {

        if (requestCode == LOGIN_REQUEST) {

            // Only the result code is passed up; the child's data Intent is dropped.
            setResult(resultCode);

            if (resultCode == RESULT_SUCCESS) {
                finish();
            }
        }
    }
    //endregion


    //region Public methods
    public void onStartActivityForClose (Intent intent) {

        startActivityForResult(intent, LOGIN_REQUEST);
    }

    public void setSuccessAndFinish () {

        setResult(RESULT_SUCCESS);

        finish();
    }
    //endregion
}
