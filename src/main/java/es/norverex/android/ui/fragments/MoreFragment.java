/*
 * A menu screen in which each row opens another screen through an intent, plus a rate-app row and
 * a database export. onCreateView connects every row to the fragment's single click handler and
 * hides the developer section. onClick switches on the clicked view's id; any id without its own
 * case shows a "not available" message. exportDatabase copies one of the app's database files to
 * external storage under a timestamped name and reports the result in a toast.
 */
package es.norverex.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import es.norverex.android.R;
import es.norverex.android.modules.books.activities.MyBookingListActivity;
import es.norverex.android.ui.activities.AssetWebViewActivity;
import es.norverex.android.ui.activities.ChainListActivity;
import es.norverex.android.ui.activities.ChangeCityActivity;
import es.norverex.android.ui.activities.ContactActivity;
import es.norverex.android.ui.activities.FaqActivity;
import es.norverex.android.ui.activities.MyAccountActivity;
import es.norverex.android.ui.activities.WalkthroughActivity;
import es.norverex.android.utilities.OtherUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MoreFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "MoreFragment";

	public static MoreFragment newInstance() {
		MoreFragment fragment = new MoreFragment();
		// The fragment is given an empty arguments bundle.
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public MoreFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_more, container, false);
		view.findViewById(R.id.my_bookings).setOnClickListener(this);
		view.findViewById(R.id.privacy_policy).setOnClickListener(this);
		view.findViewById(R.id.my_account).setOnClickListener(this);
		view.findViewById(R.id.use_conditions).setOnClickListener(this);
		view.findViewById(R.id.change_city).setOnClickListener(this);
		view.findViewById(R.id.walkthrough).setOnClickListener(this);
        view.findViewById(R.id.faq).setOnClickListener(this);
        view.findViewById(R.id.contact).setOnClickListener(this);
        view.findViewById(R.id.rate_app).setOnClickListener(this);
        view.findViewById(R.id.onair_shops).setOnClickListener(this);

        //Developer section is hidden
        view.findViewById(R.id.dev_section).setVisibility(View.GONE);

		return view;
	}

	public void onClick(View v){
		switch (v.getId()) {
			case R.id.my_account:
				final Intent accountIntent = MyAccountActivity.newInstance(getActivity());
				startActivity(accountIntent);
				break;
			case R.id.my_bookings:
				final Intent bookigIntent = new Intent(getActivity(), MyBookingListActivity.class);
				startActivity(bookigIntent);
				break;
			case R.id.privacy_policy:
				final Intent privacyIntent = AssetWebViewActivity.newIntentInstance(getActivity(), getString(R.string.ab_title_privacy_policy), getString(R.string.asset_privacy_policy));
				startActivity(privacyIntent);
				break;
            case R.id.use_conditions:
                final Intent useconditionIntent = AssetWebViewActivity.newIntentInstance(getActivity(), getString(R.string.ab_title_terms_of_use), getString(R.string.asset_terms_of_use));
                startActivity(useconditionIntent);
                break;
			case R.id.change_city:
				final Intent locationIntent = new Intent(getActivity(), ChangeCityActivity.class);
				startActivity(locationIntent);
				break;
			case R.id.walkthrough:
				final Intent mainIntent = WalkthroughActivity.newIntent(getActivity(), false);
				startActivity(mainIntent);
				break;
			case R.id.faq:
				final Intent faqIntent = new Intent(getActivity(), FaqActivity.class);
				startActivity(faqIntent);
				break;
			case R.id.contact:
				final Intent contactIntent = new Intent(getActivity(), ContactActivity.class);
				startActivity(contactIntent);
				break;
			case R.id.rate_app:
				// A null intent shows the "not available" message.
				Intent gpIntent = OtherUtilities.openAppGooglePlay(getActivity());
				if(gpIntent == null) {
					OtherUtilities.showFunctionalityNotAvailable(getActivity());
				}else{
					// If no installed activity can handle the intent, the click does nothing.
					if (gpIntent.resolveActivity(getActivity().getPackageManager()) != null) {
						startActivity(gpIntent);
					}
				}
				break;
            case R.id.onair_shops:
                startActivity(ChainListActivity.newIntentInstance(getActivity()));
                break;
            case R.id.dev_export_database:
				// Only this database file name is exported.
				exportDatabase("onair_sync.db");
				break;
			default:
				// Reached for any clicked id that has no case above.
				OtherUtilities.showFunctionalityNotAvailable(getActivity());
				break;
		}
	}

	/**
	 * Copies the named database from the app's databases directory to the root of external
	 * storage. It reports success only when storage is writable, the source file exists and the
	 * copy completes without throwing.
	 */
	public void exportDatabase(String databaseName) {
		File sd = null;
        File currentDB = null;
        File copyToFile = null;
        boolean exportOK = false;
        try {
            File data = Environment.getDataDirectory();
            sd = Environment.getExternalStorageDirectory();

            // The path is relative and is joined to the data directory below, giving
            // data/<package>/databases/<name>.
            String currentDBPath = File.separator+"data"+File.separator+getActivity().getPackageName()+File.separator+"databases"+File.separator+databaseName;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
            String dateStr = sdf.format(new Date());
            // For example, exporting onair_sync.db gives bk_<yyyy.MM.dd.HH.mm.ss>_onair_sync.db,
            // with the fields taken from the current time.
            String backupDBPath = "bk_"+dateStr+"_"+databaseName;

            // If external storage is not writable, nothing is copied and exportOK stays false.
            boolean canWrite = sd.canWrite();
            if (canWrite) {
                currentDB = new File(data, currentDBPath);
                copyToFile = new File(sd, backupDBPath);
                // A missing source file skips the copy and leaves exportOK false.
                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(copyToFile).getChannel();
                    // Copies from position 0 up to the source's full size into the new backup
                    // file.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    exportOK = true;
                }
            }
        } catch (Throwable t) {
            // Any failure shows its message and is logged; exportOK is still false, so the generic
            // error toast below is shown as well.
            Toast.makeText(getActivity(), "Error to export database:\n"+t.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e(TAG,"Error exporting database",t);
        }


        // The generic error appears whenever the copy did not finish; the paths are shown only
        // after a completed copy.
        if(!exportOK || currentDB == null || copyToFile == null) {
            Toast.makeText(getActivity(), "Error to export database" , Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "Database exported\nfrom: "+currentDB.getAbsolutePath()+"\nto:"+copyToFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        }
    }
}
