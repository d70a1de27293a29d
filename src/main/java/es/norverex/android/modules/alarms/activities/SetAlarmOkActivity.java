/*
 * Shows the alarm-created confirmation. newIntentInstance packs the alarm type and two flags into
 * the Intent, and onCreate unpacks them on first creation and hands them to SetAlarmOkFragment.
 * When the fragment calls onContinue, the activity finishes, which delivers the result that lets
 * SetAlarmActivity close too.
 */
package es.norverex.android.modules.alarms.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.modules.alarms.fragments.SetAlarmOkFragment;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.utilities.EnumUtilities;

public class SetAlarmOkActivity
        extends BaseActivity
        implements SetAlarmOkFragment.OnSetAlarmOkListener {

    private final static String PARAM_ALARM_TYPE          = "alarm-type";
    private final static String PARAM_WITH_PRICE          = "with-price";
    private final static String PARAM_WITH_AVAILABILITY   = "with-availability";

    public static Intent newIntentInstance(Context context,
                                           OnairConstants.AlarmType alarmType,
                                           boolean withPrice,
                                           boolean withAvailability) {
        Intent i = new Intent(context, SetAlarmOkActivity.class);
        EnumUtilities.serialize(alarmType).to(PARAM_ALARM_TYPE, i);
        i.putExtra(PARAM_WITH_PRICE, withPrice);
        i.putExtra(PARAM_WITH_AVAILABILITY, withAvailability);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        // Extras are read only on first creation; on recreation the restored fragment already
        // holds its own arguments.
        if (savedInstanceState == null) {
            Intent i = getIntent();
            OnairConstants.AlarmType alarmType = EnumUtilities.deserialize(OnairConstants.AlarmType.class).from(PARAM_ALARM_TYPE, i);
            // Missing flags read as false.
            boolean withPrice = i.getBooleanExtra(PARAM_WITH_PRICE, false);
            boolean withAvailability = i.getBooleanExtra(PARAM_WITH_AVAILABILITY, false);

            // The fragment takes availability before price, the reverse of the order in
            // newIntentInstance, so the two booleans swap position here but keep their meaning.
            Fragment f = SetAlarmOkFragment.newInstance(alarmType, withAvailability, withPrice);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container_FL, f);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }

    }

    @Override
    public void onContinue() {
        finish();
    }

}
