/*
 * Shows a saved-product confirmation layout whose continue button triggers the host activity's
 * back behaviour. The button is wired in onActivityCreated, once the inflated view exists, and
 * onClick dispatches on the view id.
 */
package es.norverex.android.modules.alarms.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import es.norverex.android.R;

public class SetAlarmProductSavedFragment extends Fragment implements View.OnClickListener {


    /*
	 ****************************************
	 **	  				Constructor 			 **
	 ****************************************
	 */
    public SetAlarmProductSavedFragment() {
    }


    /*
	 ****************************************
	 **	  			Fragment life cycle 	 **
	 ****************************************
	 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /*
		 * Inflate the layout for this fragment
		 */
        View view = inflater.inflate(R.layout.fragment_alarm_product_saved, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // button:
        Button continueBtn = (Button) getView().findViewById(R.id.continue_button);
        continueBtn.setOnClickListener(this);
    }


    /*
	 ****************************************
	 **	  				Events 				 **
	 ****************************************
	 */
    // OnClickListener events:
    @Override
    public void onClick(View v) {

        // Only continue_button is handled; clicks from any other view fall through the switch and
        // do nothing. getActivity().onBackPressed() lets the host activity decide what going back
        // means.
        switch (v.getId()) {

            case R.id.continue_button :
                getActivity().onBackPressed();
                break;
        }
    }
}
