/*
 * Shows the detail screen for one alarm's product. Callers build the launch intent with
 * newIntentInstance. onCreate reads the alarm and color back from that intent, puts the product
 * name in the action bar subtitle, and hosts MyProductDetailFragment in the shared fragment
 * container.
 */
package es.norverex.android.modules.my_products.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.domain.Alarm;
import es.norverex.android.modules.my_products.fragments.MyProductDetailFragment;
import es.norverex.android.ui.bases.BaseActivity;

public class MyProductDetailActivity extends BaseActivity {

    
    /**
     * Extra keys shared by newIntentInstance and onCreate, so both sides must use these same
     * constants.
     */
    public static final String PARAM_PRODUCT_DETAIL_ALARM = "param-alarm";
    public static final String PARAM_PRODUCT_DETAIL_COLOR = "param-color";

    
    public static Intent newIntentInstance(Context packageContext, Alarm alarm, int color) {

        Intent i = new Intent(packageContext, MyProductDetailActivity.class);
        i.putExtra(PARAM_PRODUCT_DETAIL_ALARM, alarm);
        i.putExtra(PARAM_PRODUCT_DETAIL_COLOR, color);
        return i;
    }
    
    /**********************************************************************************************
     * Life Cycle
     **********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        /*
         * 0. Recupero los argumentos
         */
        Intent extras = getIntent();

        final Alarm alarm = extras.getParcelableExtra(PARAM_PRODUCT_DETAIL_ALARM);
        // When the color extra is absent, the color falls back to 0 and is passed to the fragment
        // unchanged.
        final int color = extras.getIntExtra(PARAM_PRODUCT_DETAIL_COLOR, 0);
        
        /*
         * 1. Aspecto general de la actividad
         */
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.product_detail));
        // The subtitle comes straight from the parcelled alarm, so the activity expects to be
        // started with an intent that carries one.
        setSubtitle(alarm.getProductName());

        /*
         * 2. Atachamos la primera vez el fragmento
         */
        if (savedInstanceState == null) {
        	
        	// The fragment is only created when there is no saved state. After recreation the
        	// fragment manager restores the old fragment into the container, and replacing it here
        	// would throw that restored instance away.
        	MyProductDetailFragment fragment = MyProductDetailFragment.newInstance(alarm, color);
        	
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.replace(R.id.fragment_container_FL, fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }


    
}
