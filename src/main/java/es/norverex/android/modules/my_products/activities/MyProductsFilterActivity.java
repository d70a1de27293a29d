/*
 * Lets the user edit product filters and returns the choice to the caller. The caller packs a
 * sector, three integer sector values and four alarm flags with newIntentInstance. On first
 * creation onCreate unpacks them and passes them to MyProductsFilterFragment; after recreation it
 * picks up the fragment already in the container. When the fragment calls onSaveFilters, the
 * chosen values are written back into the launching intent, which is returned with RESULT_OK
 * before the activity finishes.
 */
package es.norverex.android.modules.my_products.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.domain.Product.Sector;
import es.norverex.android.modules.my_products.fragments.MyProductsFilterFragment;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.utilities.EnumUtilities;

public class MyProductsFilterActivity extends BaseActivity implements
		MyProductsFilterFragment.OnFragmentInteractionListener {

	/**
	 * These keys are used both for the launch extras and for the result intent, so a caller reads
	 * the result with the same constants it used to launch.
	 */
	public static final String PARAM_SECTOR = "sector";
    public static final String PARAM_SECTOR_HOME = "sector-home";
    public static final String PARAM_SECTOR_FASHION = "sector-fashion";
    public static final String PARAM_SECTOR_TECH = "sector-tech";
	public static final String PARAM_ALARM_PRICE = "alarm-price";
	public static final String PARAM_ALARM_DISPO = "alarm-dispo";
	public static final String PARAM_ALARM_MULTI_SHOP = "alarm-multi-shop";
	public static final String PARAM_ALARM_SHOP = "alarm-shop";
	
	/**
	 * _sector is set only by onSaveFilters; onCreate keeps the launch sector in a local variable.
	 * The other fields mirror the launch extras.
	 */
	Sector _sector = null;
	int _sector_home = 0;
	int _sector_fashion = 0;
	int _sector_tech = 0;
	boolean _alarm_price = false;
	boolean _alarm_dispo = false;
	boolean _alarm_multi_shop = false;
	boolean _alarm_shop = false;

	// top-level fragment
	private MyProductsFilterFragment _filterFragment;

	public static Intent newIntentInstance(Context packageContext, Sector sector, int sector_home, 
			int sector_fashion, int sector_tech,boolean price,
			boolean dispo, boolean multi, boolean shop) {

		Intent i = new Intent(packageContext, MyProductsFilterActivity.class);
		// The sector is serialized only when non-null, so a null sector leaves the PARAM_SECTOR
		// key absent.
		if (sector!=null)
			EnumUtilities.serialize(sector).to(PARAM_SECTOR, i);
		i.putExtra(PARAM_SECTOR_HOME, sector_home);
		i.putExtra(PARAM_SECTOR_FASHION, sector_fashion);
		i.putExtra(PARAM_SECTOR_TECH, sector_tech);
		i.putExtra(PARAM_ALARM_PRICE, price);
		i.putExtra(PARAM_ALARM_DISPO, dispo);
		i.putExtra(PARAM_ALARM_MULTI_SHOP, multi);
		i.putExtra(PARAM_ALARM_SHOP, shop);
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
		String title = getString(R.string.btn_filter);
		/*
		 * 1. Aspecto general de la actividad
		 */

		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(title);

		/*
		 * 2. Atachamos la primera vez el fragmento
		 */

		if (savedInstanceState == null) {

			Sector extraSector = null;
	        try{
	            // Any exception from deserialization is swallowed, so an absent or unreadable
	            // sector reaches the fragment as null.
	            extraSector = (Sector) EnumUtilities.deserialize(Sector.class).from(PARAM_SECTOR, extras);
	        }
	        catch(Exception e){}
	        // The defaults of 0 and false here are the values the fragment gets for any extra the
	        // caller left out.
	        _sector_home = (int)extras.getIntExtra(PARAM_SECTOR_HOME, 0);
	        _sector_fashion = (int)extras.getIntExtra(PARAM_SECTOR_FASHION, 0);
	        _sector_tech = (int)extras.getIntExtra(PARAM_SECTOR_TECH, 0);
	        _alarm_price = (boolean)extras.getBooleanExtra(PARAM_ALARM_PRICE, false);
	        _alarm_dispo = (boolean)extras.getBooleanExtra(PARAM_ALARM_DISPO, false);
	        _alarm_multi_shop = (boolean)extras.getBooleanExtra(PARAM_ALARM_MULTI_SHOP, false);
	        _alarm_shop = (boolean)extras.getBooleanExtra(PARAM_ALARM_SHOP, false);
			/*
			 * 1. Creamos el fragmento con los filtros
			 */

			_filterFragment = MyProductsFilterFragment.newInstance(extraSector,
					_sector_home, _sector_fashion, _sector_tech, _alarm_price,
					_alarm_dispo, _alarm_multi_shop, _alarm_shop);

			/*
			 * 2. Atachamos el fragmento
			 */

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();

			transaction.replace(R.id.fragment_container_FL, _filterFragment);
			transaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.commit();
		}

		else {
			// On recreation the fields are not re-read from the intent, so until onSaveFilters
			// runs they keep their declared defaults.
			_filterFragment = (MyProductsFilterFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container_FL);
		}
	}

	/**
	 * Called by the fragment when the user confirms. The three integer sector values are not part
	 * of this callback and are not touched.
	 */
	@Override
	public void onSaveFilters(Sector sector, Boolean price,
			Boolean dispo, Boolean multi, Boolean shop) {

		_sector = sector;
		_alarm_price = price;
		_alarm_dispo = dispo;
		_alarm_multi_shop = multi;
		_alarm_shop = shop;
		
		if (_sector !=null){
			// A non-null sector is stored through EnumUtilities, the same format newIntentInstance
			// uses.
			EnumUtilities.serialize(sector).to(PARAM_SECTOR, getIntent());
		}
		else{
			// Sector is an enum and therefore Serializable, so this stores a null under the key.
			// That overwrites any sector sent at launch, so the result carries no sector.
			getIntent().putExtra(PARAM_SECTOR, _sector);
		}
		
		getIntent().putExtra(PARAM_ALARM_PRICE, _alarm_price);
		getIntent().putExtra(PARAM_ALARM_DISPO, _alarm_dispo);
		getIntent().putExtra(PARAM_ALARM_MULTI_SHOP, _alarm_multi_shop);
		getIntent().putExtra(PARAM_ALARM_SHOP, _alarm_shop);
		// The result is the launch intent itself, so any extra not rewritten above, such as the
		// three sector integers, comes back with its launch value.
		setResult(RESULT_OK, getIntent());
		finish();		
	}

}
