/*
 * Shows a splash screen that refreshes cached data and then opens the first real screen. onCreate
 * starts UpdateValuesTask, which in the background refreshes server settings, the saved shop, the
 * logged-in account and the push registration in SharedPreferencesManager. When that task ends
 * while the screen is in front, SlidesTask steps through the splash images and then sets
 * _nextActivity. nextActivity navigates only when both _nextActivity and _appInFront are true, so
 * it is called both at the end of the slides and from onResume, which covers a return from the
 * background.
 */
package es.norverex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import es.norverex.android.OnAirApplication;
import es.norverex.android.R;
import es.norverex.android.domain.Account;
import es.norverex.android.domain.Setting;
import es.norverex.android.domain.Shop;
import es.norverex.android.tasks.OnAirFirebaseMessagingService;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.navdrawers.NavDrawerActivity;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponse;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSAccounts;
import es.norverex.android.webservice.WSSettings;
import es.norverex.android.webservice.WSShops;

import java.security.MessageDigest;

public class SplashActivity extends BaseActivity
{
	private final static String TAG = "SplashActivity";

	/**
	 * True between onResume and onPause; navigation and the start of the slides wait for it, so
	 * nothing is launched while the screen is hidden.
	 */
	private boolean _appInFront;

	private String _alarm_id;                               // alarm_id = ID de la alarma recibida en el enlace
	/**
	 * Set only when SlidesTask completes without being cancelled; together with _appInFront it
	 * gates nextActivity.
	 */
	private boolean _nextActivity;
	private SharedPreferencesManager _prefManager;

	private UpdateValuesTask _updateValuesTask;

	private LinearLayout _progressContainer;

	/**
	 * Parallel to _slideTimeouts: the slide at index i is shown once the i-th timeout has passed,
	 * so both arrays must keep the same length.
	 */
	private final int [] _slideIds = {
			R.drawable.img_splash_1,
			R.drawable.img_splash_2,
	};

	/**
	 * Milliseconds to wait before each slide: with these values slide 0 appears after 750 ms and
	 * slide 1 after 1500 ms, and navigation follows right after.
	 */
	private final int [] _slideTimeouts = {
			750,
			750,
	};
	private ImageView _slideImageView;
	private SlidesTask _slidesTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		// Se vacian los filtros guardados en la aplicación.
		((OnAirApplication)getApplication()).clearFilters();
		_appInFront = true;
		_nextActivity = false;

		_slideImageView = (ImageView) findViewById(R.id.slide_IV);
		_progressContainer = (LinearLayout) findViewById(R.id.progress_container);

		_prefManager = new SharedPreferencesManager(getApplicationContext());
		_slidesTask = null;

		_updateValuesTask = new UpdateValuesTask();
		// Started once per activity instance; onResume checks its status to decide whether the
		// slides may run.
		_updateValuesTask.execute();

		// Cogemos por defecto la primera pestaña
		_prefManager.setActiveTab(0);

		// Muestra en el log el hash de las firmas del paquete de depuración
		try
		{
			// Logs the SHA digest of each signature of the named package, Base64-encoded. If that
			// package is not installed, the exception is caught and only its stack trace is
			// printed, so startup continues.
			PackageInfo info = getPackageManager().getPackageInfo(
					"es.norverex.android.debug",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Intent intent = getIntent();
		// Manejo de los enlaces internos a la app
		if (Intent.ACTION_VIEW.equals(intent.getAction()))
		{
			Uri data = intent.getData();
			String[] data_frag = data.toString().split("/");
			// At least two segments are needed so the second-to-last index is valid. For a link
			// ending in /alarm/42 the last segment, 42, is taken; for one ending in /42/details
			// the segment before it, 42, is used; otherwise the alarm_id query parameter is read,
			// which may be null.
			if (data_frag.length > 1)
			{
				if (StringUtilities.isNumeric(data_frag[data_frag.length - 1]))
				{
					_alarm_id = data_frag[data_frag.length - 1];
				}
				else if (StringUtilities.isNumeric(data_frag[data_frag.length - 2]))
				{
					_alarm_id = data_frag[data_frag.length - 2];
				}
				else
				{
					_alarm_id = data.getQueryParameter("alarm_id");
				}
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		_appInFront = true;

		// Covers slides that finished while the screen was paused: _nextActivity is already true,
		// so navigation happens now.
		nextActivity();

		// If the update ended in the background, its onPostExecute skipped the slides, and onPause
		// cancels any running slides; in both cases a new SlidesTask starts here. A slides task
		// that is still running is left alone, so it is not duplicated.
		if (_updateValuesTask.isCancelled() || _updateValuesTask.getStatus() == AsyncTask.Status.FINISHED)
		{
			if (_slidesTask == null || _slidesTask.isCancelled())
			{
				_slidesTask = new SlidesTask();
				_slidesTask.execute();
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		_appInFront = false;

		if (_slidesTask != null)
		{
			// cancel(true) interrupts the sleep. A cancelled AsyncTask does not run onPostExecute,
			// so _nextActivity stays false until a new task completes after onResume.
			_slidesTask.cancel(true);
		}
	}

	private void nextActivity()
	{
		if (_appInFront && _nextActivity)
		{
			Intent intent;

			// First boot goes to the walkthrough; otherwise a selected town leads to the drawer
			// screen and no town leads to the city chooser. finish() removes the splash from the
			// back stack, so Back does not return to it.
			if (_prefManager.isFirstBoot())
			{
				intent = WalkthroughActivity.newIntent(this, true);
			} else
			{
				if (_prefManager.isTownSelected())
				{
					// The id came from isNumeric or is the raw query parameter, so it is checked
					// again before parseInt; a non-numeric one opens the default screen.
					if (_alarm_id != null && StringUtilities.isNumeric(_alarm_id))
					{
						// Si el enlace traía una alarma, se abre directamente con su id
						intent = NavDrawerActivity.NavDrawerActivityNewInstance(
								getApplicationContext(),
								2,
								Integer.parseInt(_alarm_id));
					} else
					{
						intent = new Intent(getApplicationContext(), NavDrawerActivity.class);
					}
				} else
				{
					intent = new Intent(getApplicationContext(), ChooseCityActivity.class);
				}
			}

			startActivity(intent);
			finish();
		}
	}



	/* **********************************************************************************************
	 * Notificaciones push
	 */

	public String getRegistrationId(Context context)
	{
		// Returns an empty string when no push id is stored or when it was stored under a
		// different app version code, which tells the caller to request a token again.
		String registrationId = _prefManager.getPushId();

		if(registrationId.isEmpty())
		{
			Log.w(TAG, "Registration not found.");
			return "";
		}

		// Si la versión de la app ha cambiado, el id registrado deja de valer
		int registeredVersion = _prefManager.getAppVersion();
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion)
		{
			Log.w(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Reads the installed version code of this app. A NameNotFoundException is rethrown unchecked;
	 * doInBackground catches it around the push registration.
	 */
	private static int getAppVersion(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Saves the current version code, which getRegistrationId later compares with the running
	 * version.
	 */
	private void storeRegistrationId(Context context)
	{
		int appVersion = getAppVersion(context);
		_prefManager.setAppVersion(appVersion);
	}


	/* **********************************************************************************************
	 * AsyncTask
	 */

	private class SlidesTask extends AsyncTask<Integer, Integer, Long>
	{
		@Override
		protected Long doInBackground(Integer... params)
		{
			// Each step sleeps first and then publishes its index, so a slide changes once its
			// timeout has passed; the loop stops early once cancelled. An interrupted sleep is
			// only logged, and the loop goes on to check isCancelled.
			for (int i = 0; i < _slideTimeouts.length && !isCancelled(); ++i)
			{
				try
				{
					Thread.sleep(_slideTimeouts[i]);
				}
				catch (Throwable t)
				{
					Log.d(TAG, "Sleep", t);
				}
				publishProgress(i);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// Ignores updates that do not carry exactly one index.
			if (values.length != 1)
			{
				return;
			}

			int slideIndex = values[0];

			_slideImageView.setImageResource(_slideIds[slideIndex]);
		}

		@Override
		protected void onPostExecute(Long result) {
			// Runs on the UI thread, and only when the task was not cancelled.
			_nextActivity = true;
			nextActivity();
		}
	}

	private class UpdateValuesTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			_progressContainer.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Starts from an error response so that, if the call throws, the checks below fail and
			// the saved range and stock values are kept.
			BaseResponseObject<Setting> response = new BaseResponseObjectErrorString<Setting>();

			try
			{
				response = WSSettings.getSettings();
			}
			catch (Throwable t)
			{
				Log.d("", "WebService error: ", t);
			}

			if (response.isSuccessValid() && response.isDataValid())
			{
				if (response.getData().getDefaultRange() != null)
				{
					_prefManager.setSystemRange(response.getData().getDefaultRange());
				}
				if (response.getData().getFewStock() != null)
				{
					_prefManager.setFewStock(response.getData().getFewStock());
				}
			}

			Shop shop = _prefManager.getShop();
            if (shop != null)
            {
            	BaseResponseObject<Shop> shopResponse = new BaseResponseObjectErrorString<Shop>();

            	try
            	{
            		shopResponse = WSShops.get(shop.getShopId());
            	}
            	catch (Throwable t)
            	{
            		Log.d("", "WebService error: ", t);
            	}

            	// A valid reply refreshes the cached shop. Only a RECORD_NOT_FOUND error removes
            	// it; other errors keep the old copy.
            	if (shopResponse.isSuccessValid() && shopResponse.isDataValid())
                {
            		_prefManager.setShop(shopResponse.getData());
                }
            	else
            	{
            		BaseResponse.WsError wsError = shopResponse.parsedError();

            		if (wsError == BaseResponse.WsError.RECORD_NOT_FOUND)
            		{
            			_prefManager.deleteShop();
            		}
            	}
            }

			if (_prefManager.isUserLoggedIn())
			{
				// Stays null when the request throws, which keeps the session. Only a reply that
				// arrives but is not valid resets the session id to the default.
				BaseResponseObject<Account> usr = null;

				try
				{
					usr = WSAccounts.get(_prefManager.getUserSessionId());
				}
				catch (Throwable t)
				{
					Log.d("", "WebService error: ", t);
				}

				if (usr != null && usr.isSuccessValid() && usr.isDataValid())
				{
					_prefManager.setAccountCompleted(usr.getData().isCompleted());
					_prefManager.setAccount(usr.getData());
					// The user range is stored only when the server sends one, so an earlier value
					// survives a null.
					Integer userRange = usr.getData().getUserRange();
					if (userRange != null)
					{
						_prefManager.setUserRange(userRange);
					}
				}
				else if (usr != null)
				{
					_prefManager.setUserSessionId(SharedPreferencesManager.PREFS_DEFAULT_USER_SESSION_ID);
				}
			}

			try
			{
				// Has its own try, so a failure here does not skip the push registration that
				// follows.
				_prefManager.updateFrequentlyUsed();
			}
			catch (Throwable t)
			{
				Log.d("", "UpdateFrequentlyUsed error: ", t);
			}

			/* Declaración del cliente a las notifiaciones. */
			try
			{
				String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
				_prefManager.setDeviceId(android_id);

				// An empty id, either never stored or saved under an older app version, triggers a
				// new token request and records the current version code.
				String registrationId = getRegistrationId(getApplicationContext());
				if (registrationId.isEmpty()) {
					registrationId = OnAirFirebaseMessagingService.getToken_2(SplashActivity.this);
					Log.w(TAG, "Device before registered");
					storeRegistrationId(SplashActivity.this);
					Log.w(TAG, "Device after registered");
				}
				Log.w(TAG, "Device registered");
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			_progressContainer.setVisibility(View.GONE);

			// Slides start only if the screen is still in front; otherwise onResume starts them
			// later.
			if  (_appInFront)
			{
				_slidesTask = new SlidesTask();
				// doInBackground does not read this argument.
				_slidesTask.execute(0);
			}
		}
	}
}
