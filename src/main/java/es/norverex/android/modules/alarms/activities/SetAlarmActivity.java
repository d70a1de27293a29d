/*
 * Hosts the alarm-setup screen. Static factories build the launch Intent for a one-shop or
 * any-shop alarm, and onCreate reads those extras back, sets the action bar title and inserts
 * SetAlarmFragment with them. The fragment reports back through OnSetAlarmListener. On success
 * this activity starts SetAlarmOkActivity for a result and finishes itself when that screen
 * returns; it also finishes on price or type errors and when the login result is negative.
 */
package es.norverex.android.modules.alarms.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.modules.alarms.fragments.SetAlarmFragment;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.utilities.StringUtilities;

public class SetAlarmActivity
        extends BaseActivity
        implements
        SetAlarmFragment.OnSetAlarmListener,
        BaseActivity.onBaseActivityInteractionListener {

    private final static String PARAM_PRODUCT_ID   = "product-id";
    private final static String PARAM_SHOP_ID      = "shop-id";
    /**
     * Both factories write the alarm type under this key and onCreate reads it back, so the string
     * only has to match between them.
     */
    private final static String PARAM_ALARM_TYPE   = "shop-type";
    private final static String PARAM_PRICE        = "price";
    private final static String PARAM_CHAIN_NAME   = "chain-name";
    private final static String PARAM_SHOP_NAME    = "shop-name";
    private final static String PARAM_PRODUCT_STOCK      = "product-stock";

    /**
     * Request code for SetAlarmOkActivity; onActivityResult uses it to close this screen once the
     * confirmation screen finishes.
     */
    private final static int ALARM_SET_OK_REQUEST = 0;

    private OnairConstants.AlarmType _alarmType;

    /**
     * Builds the Intent for an alarm tied to one shop, carrying shop id, chain and shop names and
     * the stock figure, which onCreate reads back with default -1.
     */
    public static Intent newUniShopIntentInstance(Context context,
                                                  int productId,
                                                  int shopId,
                                                  String price,
                                                  String chainName,
                                                  String shopName,
                                                  Integer productStock) {
        Intent intent = new Intent(context, SetAlarmActivity.class);
        intent.putExtra(PARAM_PRODUCT_ID, productId);
        intent.putExtra(PARAM_SHOP_ID, shopId);
        intent.putExtra(PARAM_PRICE, price);
        intent.putExtra(PARAM_CHAIN_NAME, chainName);
        intent.putExtra(PARAM_SHOP_NAME, shopName);
        // Si no ponemos producto_stock se pone a -1
        intent.putExtra(PARAM_PRODUCT_STOCK, productStock);

        EnumUtilities.serialize(OnairConstants.AlarmType.UNI_SHOP).to(PARAM_ALARM_TYPE, intent);
        return intent;
    }

    /**
     * Builds the Intent for an alarm over any shop; shop id, names and stock are left out, so
     * onCreate reads shop id and stock as -1 and the names as null.
     */
    public static Intent newMultiShopIntentInstance(Context context,
                                                    int productId,
                                                    String price) {
        Intent intent = new Intent(context, SetAlarmActivity.class);
        intent.putExtra(PARAM_PRODUCT_ID, productId);
        intent.putExtra(PARAM_PRICE, price);

        EnumUtilities.serialize(OnairConstants.AlarmType.MULTI_SHOP).to(PARAM_ALARM_TYPE, intent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        Intent intent = getIntent();
        int productId = intent.getIntExtra(PARAM_PRODUCT_ID, -1);
        int shopId = intent.getIntExtra(PARAM_SHOP_ID, -1);
        String price = intent.getStringExtra(PARAM_PRICE);
        String chainName = intent.getStringExtra(PARAM_CHAIN_NAME);
        String shopName = intent.getStringExtra(PARAM_SHOP_NAME);
        Integer productStock = intent.getIntExtra(PARAM_PRODUCT_STOCK, -1);

        _alarmType = EnumUtilities.deserialize(OnairConstants.AlarmType.class).from(PARAM_ALARM_TYPE, intent);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.ab_title_set_alarm);
        // Uni-shop alarms show the chain name as subtitle; any other value, including one that
        // failed to deserialize, gets the generic multi-shop subtitle.
        if (_alarmType == OnairConstants.AlarmType.UNI_SHOP) {
            setSubtitle(StringUtilities.getString(chainName));
        } else {
            setSubtitle(R.string.alarms_info_multishop_subtitle);
        }

        // Only on first creation: after a configuration change the FragmentManager restores the
        // existing fragment, and replacing it again would discard its state.
        if (savedInstanceState == null) {
            Fragment f = SetAlarmFragment.newInstance(productId, shopId, _alarmType, price, shopName, productStock);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container_FL, f);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }

        // Registers before checkRequireLogin so onBaseActivityLoginResult can receive a result
        // reported through this listener.
        addBaseActivityInteractionListener(this);
        checkRequireLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any result from the confirmation screen, including a cancel, closes this screen as
            // well.
            case ALARM_SET_OK_REQUEST:
                finish();
                break;
        }
    }

    @Override
    public void onPriceError() {
        Toast.makeText(this, R.string.msg_error_price, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onAlarmTypeError() {
        Toast.makeText(this, R.string.msg_error, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Forwards lowerPriceChecked as withPrice and availabilityChecked as withAvailability; the
     * type passed on is the one read from the intent, not the callback argument.
     */
    @Override
    public void onAlarmSetOk(OnairConstants.AlarmType alarmType, boolean availabilityChecked, boolean lowerPriceChecked) {
        startActivityForResult(SetAlarmOkActivity.newIntentInstance(getApplicationContext(), _alarmType, lowerPriceChecked, availabilityChecked), ALARM_SET_OK_REQUEST);
    }

    @Override
    public void onBaseActivityLoginResult(boolean is_logged) {
        // Only a negative login result closes the screen; a positive one leaves setup as it is.
        if (!is_logged) {
            finish();
        }
    }

    @Override
    public boolean onBaseActivityBackPressed() {
        return false;
    }
}
