/*
 * Shows a confirmation screen once an alarm has been set. newInstance packs the alarm type and two
 * flags into the fragment arguments. onActivityCreated reads them back and passes them to
 * reloadView, which fills the title, the message and up to two icons. The host activity must
 * implement OnSetAlarmOkListener, which onAttach checks, and the continue button forwards its
 * click to that listener's onContinue.
 */
package es.norverex.android.modules.alarms.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.utilities.EnumUtilities;

public class SetAlarmOkFragment extends Fragment implements View.OnClickListener {

    /**
     * Callback the host activity implements; onContinue runs on each tap of the continue button.
     */
    public interface OnSetAlarmOkListener {
        public void onContinue();
    }


    /*
	 ***************************************
	 **	  				Constants 		  **
	 ***************************************
	 */
    private static final String ARG_ALARM_TYPE = "alarm-type";
    private static final String ARG_WITH_AVAILABILITY = "with-availability";
    private static final String ARG_WITH_PRICE = "with-price";



    /*
	 ***************************************
	 **	  				Attributes 		  **
	 ***************************************
	 */
    private OnSetAlarmOkListener _listener;



    /*
	 ***************************************
	 **	  			Static Factory 		  **
	 ***************************************
	 */
    public static SetAlarmOkFragment newInstance(final OnairConstants.AlarmType alarmType, boolean withAvailability, boolean withPrice) {

        SetAlarmOkFragment fragment = new SetAlarmOkFragment();

        Bundle args = new Bundle();
        // The alarm type is written through EnumUtilities rather than a plain put, so it has to be
        // read with the matching EnumUtilities.deserialize call under the same key, as
        // onActivityCreated does.
        EnumUtilities.serialize(alarmType)
                .to(ARG_ALARM_TYPE, args);
        args.putBoolean(ARG_WITH_AVAILABILITY, withAvailability);
        args.putBoolean(ARG_WITH_PRICE, withPrice);
        // Fragment arguments are kept when the fragment is recreated, so the view can be rebuilt
        // from them after, for example, a rotation.
        fragment.setArguments(args);

        return fragment;
    }


    /*
	 ***************************************
	 **	  			Fragment life cycle 				  **
	 ***************************************
	 */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the interface fails here, at attach time, with a message
        // naming the activity, instead of failing later on the first click.
        try {
            _listener = (OnSetAlarmOkListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSetAlarmOkListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        /*
         * Inflate the layout for this fragment
         */
        View view = inflater.inflate(R.layout.fragment_set_alarm_ok,
                container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // button:
        Button continueBtn = (Button) getView().findViewById(R.id.continue_button);
        // The fragment itself is the click listener, and onClick does not check the view id, so
        // this button is the only source of onContinue.
        continueBtn.setOnClickListener(this);

        // Without arguments, reloadView is not called and the views keep whatever the layout
        // defines; a caller can still call reloadView directly later.
        if (getArguments() != null) {
            final Bundle extras = getArguments();
            final boolean withPrice = extras.getBoolean(ARG_WITH_PRICE);
            final boolean withAvailability = extras.getBoolean(ARG_WITH_AVAILABILITY);
            // deserialize is given the enum class to rebuild the value, and its result is cast
            // back to AlarmType.
            final OnairConstants.AlarmType alarmType = (OnairConstants.AlarmType) EnumUtilities.deserialize(OnairConstants.AlarmType.class)
                    .from(ARG_ALARM_TYPE, extras);

            reloadView(alarmType, withAvailability, withPrice);
        }
    }



    /*
	 ***************************************
	 **	  			Public methods 					  **
	 ***************************************
	 */
    public void reloadView(final OnairConstants.AlarmType alarmType, boolean withAvailability, boolean withPrice) {

        TextView title, info;
        ImageView icon1, icon2;

        // getView() returns a view only between onCreateView and onDestroyView, so reloadView can
        // only be called while the fragment's view exists.
        title = (TextView) getView().findViewById(R.id.title);
        info = (TextView) getView().findViewById(R.id.info);
        icon1 = (ImageView) getView().findViewById(R.id.icon_1);
        icon2 = (ImageView) getView().findViewById(R.id.icon_2);

        // title:
        title.setText("");
        // The text is cleared first, so a type that matches neither case leaves the title empty
        // instead of keeping text from an earlier call.
        switch (alarmType) {

            case MULTI_SHOP :
                title.setText(R.string.alarms_popup_multi_shop_title);
                break;

            case UNI_SHOP :
                title.setText(R.string.alarms_popup_uni_shop_title);
                break;
        }

        // info:
        info.setText("");
        switch (alarmType) {

            case MULTI_SHOP :
                // The two-alarm message needs both flags. Any other combination uses the one-alarm
                // message: for example, withAvailability=true and withPrice=false gives the
                // one-alarm text.
                if (withAvailability && withPrice) {
                    info.setText(R.string.alarms_popup_multi_shop_two_alarm);

                } else {
                    info.setText(R.string.alarms_popup_multi_shop_one_alarm);

                }
                break;

            case UNI_SHOP :
                if (withAvailability && withPrice) {
                    info.setText(R.string.alarms_popup_uni_shop_two_alarm);

                } else {
                    info.setText(R.string.alarms_popup_uni_shop_one_alarm);

                }
                break;
        }

        // icons:
        icon1.setVisibility(View.GONE);
        icon2.setVisibility(View.GONE);

        // Both icons are hidden first, and each is shown only for its own flag: availability
        // drives icon_1 and price drives icon_2. With only price set, icon_1 stays gone and icon_2
        // shows. Multi-shop uses the multi variants of the same two drawables.
        switch (alarmType) {

            case MULTI_SHOP :
                if (withAvailability) {
                    icon1.setImageResource(R.drawable.ic_alarma_inactiva_disponibilidad_multi_grande);
                    icon1.setVisibility(View.VISIBLE);
                }

                if (withPrice) {
                    icon2.setImageResource(R.drawable.ic_alarma_inactiva_precio_multi_grande);
                    icon2.setVisibility(View.VISIBLE);
                }
                break;

            case UNI_SHOP :
                if (withAvailability) {
                    icon1.setImageResource(R.drawable.ic_alarma_inactiva_disponibilidad_grande);
                    icon1.setVisibility(View.VISIBLE);
                }

                if (withPrice) {
                    icon2.setImageResource(R.drawable.ic_alarma_inactiva_precio_grande);
                    icon2.setVisibility(View.VISIBLE);
                }
                break;
        }

    }


    /*
	 ***************************************
	 **	  				Events 				  **
	 ***************************************
	 */
    // OnClickListener events:
    @Override
    public void onClick(View v) {

        // The view id is not checked, so any view registered with this listener triggers
        // onContinue.
        _listener.onContinue();
    }
}
