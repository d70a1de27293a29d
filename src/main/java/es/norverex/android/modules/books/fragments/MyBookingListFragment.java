/*
 * Shows the logged-in user's bookings as a list, fetched through a loader each time the fragment
 * resumes, then filtered and sorted on the device. onResume restarts the loader with the session
 * id. onLoadFinished passes the response to filterResults, which counts bookings per sector, keeps
 * those that match the chosen sector and statuses, sorts them newest first and refills the
 * adapter. The filter menu item opens a filter screen seeded with the current sector, the
 * per-sector counts and the status list, and its result replaces those fields before the next
 * resume reloads. An optional booking id opens that booking's detail once, after a load that finds
 * it, and the host activity must implement OnSearchFinishedListener.
 */
package es.norverex.android.modules.books.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.CrashReports;
import es.norverex.android.R;
import es.norverex.android.adapters.BookingListAdapter;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.constants.WebServiceConstants;
import es.norverex.android.domain.Booking;
import es.norverex.android.domain.BookingCalcs;
import es.norverex.android.domain.Product;
import es.norverex.android.modules.books.activities.MyBookingDetailActivity;
import es.norverex.android.modules.filters.ui.BookingFilterActivity;
import es.norverex.android.tasks.BookingListLoader;
import es.norverex.android.ui.bases.BaseListFragment;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.BaseResponseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyBookingListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<BaseResponseArray<Booking>>,
		android.widget.AdapterView.OnItemClickListener {

	/**
	 * Argument key for a booking whose detail opens on its own after loading; onCreate reads it
	 * with -1 as the default.
	 */
	public static final String ARG_BOOKING_ID = "booking-id";
	private static final int LOADER_ID = 0;
	/**
	 * Request code passed when the filter screen is started from the options menu.
	 */
	private static final int FILTER_REQUEST = 101;

	private static final OnairConstants.FilterGroup FILTER_GROUP = OnairConstants.FilterGroup.SEARCH_PRODUCTS;

	private SharedPreferencesManager _prefManager;
	private BookingListAdapter _adapter;
	/**
	 * Null when the fragment has no arguments, -1 when there is nothing to open or the detail was
	 * already opened, otherwise the id still waiting to be opened.
	 */
	private Integer _booking_id;
	/**
	 * Sector chosen in the filter screen; null lets every sector pass in filterResults.
	 */
	private Product.Sector _sector;
	/**
	 * Per-sector counts over the whole unfiltered response, recomputed on each load and handed to
	 * the filter screen.
	 */
	private int _sector_home = 0, _sector_fashion = 0, _sector_tech = 0;
	private OnSearchFinishedListener _onSearchFinishedListener;
	private Menu _menu;
	/**
	 * Values that a booking's status, mapped through BookingCalcs.getTextForFilter, must be among
	 * to pass the filter; onActivityCreated sets it to every status and the filter screen's result
	 * replaces it.
	 */
	private ArrayList<Integer> _list_booking_state = new ArrayList<Integer>();

	public MyBookingListFragment() {
	}

	/**
	 * booking_id is unboxed by putInt, so it must not be null here.
	 */
	public static MyBookingListFragment newInstance(Integer booking_id) {
		MyBookingListFragment fragment = new MyBookingListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_BOOKING_ID, booking_id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// -1 marks that no booking should open; onLoadFinished checks for both null and -1.
			_booking_id = getArguments().getInt(ARG_BOOKING_ID, -1);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// _menu is still null at this point, so this call does nothing; onCreateOptionsMenu hides
		// the filter item until onLoadFinished enables it.
		enableMenuFilter(false);
		// The adapter starts empty, and filterResults refills it on every load.
		_adapter = new BookingListAdapter(getActivity(), new ArrayList<Booking>());
		getListView().setOnItemClickListener(this);
		setListAdapter(_adapter);
		showLoading();

		// Inicializamos los filtros
		setBookingListState();

		getFrameContainer().setBackgroundColor(getResources().getColor(R.color.transparent));

		getListView().setHasMoreItems(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		_prefManager = new SharedPreferencesManager(getActivity());
		// The loader restarts on every resume, so coming back from the filter or detail screen
		// fetches the list again and applies the current filter. Without a logged-in user nothing
		// loads and the loading state stays.
		if (_prefManager.isUserLoggedIn()) {
			getLoaderManager().restartLoader(LOADER_ID, null, this);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_searchable_list, menu);
		// The menu is kept so enableMenuFilter can toggle the filter item later; the item stays
		// hidden until a load returns bookings.
		_menu = menu;
		enableMenuFilter(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_filter:
			// Passes the current sector, the counts from the last load and the selected statuses
			// so the filter screen can show the present state.
			startActivityForResult(BookingFilterActivity.newIntentInstance(getActivity(), _sector, _sector_home,
					_sector_fashion, _sector_tech, _list_booking_state), FILTER_REQUEST);
			return true;
		}
		return false;
	}

	@Override
	public Loader<BaseResponseArray<Booking>> onCreateLoader(int id, Bundle args) {
		// _prefManager is assigned in onResume before restartLoader, so it is set by the time the
		// loader is created.
		return new BookingListLoader(getActivity(), _prefManager.getUserSessionId());
	}

	@Override
	public void onLoadFinished(Loader<BaseResponseArray<Booking>> loader, BaseResponseArray<Booking> response) {
		// A null, unsuccessful or data-invalid response clears the list, reports zero items and
		// shows the error state.
		if (response != null && response.isSuccessValid() && response.isDataValid()) {

			// Filtramos localmente por status y por sector.
			List<Booking> bookings = response.getData();
			// filterResults replaces the adapter content, so afterwards the adapter holds only
			// matching bookings while bookings is still the full list.
			filterResults(bookings);

			// Two empty cases are told apart. If the response has no bookings, the filter is
			// hidden and the plain empty text is shown. If bookings exist but none pass the
			// filter, the filter stays available and the filter-specific empty text is shown.
			if (bookings.size() == 0) {
				// Si no hay reservas, debe cambiar el texto de "Vacio".
				enableMenuFilter(false);
				changeEmptyText(false);
				showEmpty();
			} else {

				enableMenuFilter(true);

				if (_adapter.getItems().size() == 0) {
					changeEmptyText(true);
					showEmpty();
				} else {

					// Only a resumed fragment opens a pending booking's detail and animates the
					// list in. Otherwise the list appears without animation and the pending id
					// waits for a later load.
					if (isResumed()) {

						if ((_booking_id != null) && (_booking_id != -1)) {
							// Debe ir a buscar el booking con el id pasado
							searchBookingFromId(_booking_id);
						}

						showList();
					} else {
						showListNoAnimation();
					}
				}
			}

			// Reports the count after filtering, not the size of the raw response.
			_onSearchFinishedListener.onSearchFinished(_adapter.getCount());

		} else {
			_adapter.addNewItems(new ArrayList<Booking>());
			_onSearchFinishedListener.onSearchFinished(0);
			showError();
		}
	}

	@Override
	public void onLoaderReset(Loader<BaseResponseArray<Booking>> loader) {
		// Empties the list when the loader's data is reset.
		_adapter.addNewItems(new ArrayList<Booking>());
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host activity must implement the interface; otherwise attaching fails with a
			// ClassCastException that names the context.
			_onSearchFinishedListener = (OnSearchFinishedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnSearchFinishedListener");
		}
	}

	public interface OnSearchFinishedListener {
		void onSearchFinished(Integer numItems);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Booking booking = _adapter.getItem(position);
		// The colour is taken from the adapter at the same position so the detail screen matches
		// the tapped row.
		int color = _adapter.getColor(position);
		Intent booking_detail = MyBookingDetailActivity.newIntentInstance(getActivity(), booking, color);
		startActivity(booking_detail);
	}


	private void enableMenuFilter(boolean enable) {
		// Shows and enables the filter item, or hides and disables it; does nothing until
		// onCreateOptionsMenu has stored the menu.
		if (_menu == null)
			return;
		MenuItem menuFilter = _menu.findItem(R.id.action_filter);
		menuFilter.setEnabled(enable);
		menuFilter.setVisible(enable);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Delegate
		super.onActivityResult(requestCode, resultCode, data);

		// The loading state is shown for any result, including a cancelled one; the reload itself
		// happens in onResume.
		showLoading();

		// Evaluate
		if (resultCode == Activity.RESULT_OK) {

			Bundle extras = data.getExtras();

			// Obtiene el sector actual.
			try {
				// Any failure reading the sector falls back to null, which means all sectors.
				_sector = (Product.Sector) EnumUtilities.deserialize(Product.Sector.class).from("sector", extras);
			} catch (Exception exception) {
				_sector = null;
			}

			// Obtiene los STATUS habilitados en el filtro
			_list_booking_state = extras.getIntegerArrayList("list-booking-state");

		}

	}

	/**
	 * Llamada cada vez que el adaptador tiene que hacer (de manera local)
	 * filtro por sector o por status.
	 *
	 * @param bookings
	 */
	public void filterResults(List<Booking> bookings) {

		// Filtramos el listado
		List<Booking> filtered_list = new ArrayList<Booking>();

		// Inicializamos contadores de sectores
		_sector_home = 0;
		_sector_fashion = 0;
		_sector_tech = 0;

		// Sectors are counted before the sector and status checks, so the counts cover every
		// booking in the response whatever is selected.
		for (int i = 0; i < bookings.size(); i++) {

			Booking booking = bookings.get(i);
			checkSectorAndAddCounter(booking);

			try {
				// A booking passes when its sector string equals the chosen sector (or none is
				// chosen) and its mapped status is in the selected list. A status unknown to
				// BookingStatus.valueOf throws, so that booking is logged and left out.
				if ((_sector == null || (booking.getSector().compareTo(_sector.toString()) == 0))
						&& _list_booking_state.contains(BookingCalcs.getTextForFilter(WebServiceConstants.BookingStatus.valueOf(booking.getStatus())))) {
					filtered_list.add(booking);
				}

			} catch (Exception exception) {
				CrashReports.logException(exception);
			}

		}

		// Borramos el adaptador
		_adapter.removeAllItems();

		// Ordeno por fecha descendente
		Collections.sort(filtered_list, new Comparator<Booking>() {

			// The arguments are swapped so the sort is descending; updatedAt values are compared
			// as case-insensitive strings.
			@Override
			public int compare(Booking booking, Booking booking_aux) {
				// Fecha
				return booking_aux.getUpdatedAt().compareToIgnoreCase(booking.getUpdatedAt());
			}

		});

		// Pasamos los datos al adaptador
		_adapter.addNewItems(filtered_list);

	}

	/**
	 * Cuenta los bookings de cada sector
	 *
	 * @param booking
	 */
	public void checkSectorAndAddCounter(Booking booking) {

		// Sector strings are matched against the enum constants' toString; a booking with any
		// other sector adds to none of the three counters.
		if (booking.getSector().compareTo(Product.Sector.HOME.toString()) == 0) {
			_sector_home++;
		} else if (booking.getSector().compareTo(Product.Sector.TECH.toString()) == 0) {
			_sector_tech++;
		} else if (booking.getSector().compareTo(Product.Sector.FASHION.toString()) == 0) {
			_sector_fashion++;
		}
	}

	/**
	 * Cambiamos el mensaje por defecto cuando no hay items en el adapter
	 */
	public void changeEmptyText(boolean is_filter) {

		TextView emptyText;
		// getView() must be non-null, so this is only called once the view exists, as it is from
		// onLoadFinished.
		emptyText = (TextView) getView().findViewById(R.id.empty_TV);

		if (emptyText != null) {

			// Cuando tiene filtros
			if (is_filter) {
				emptyText.setText(getString(R.string.msg_empty_list_booking_filter));
			} else {
				emptyText.setText(getString(R.string.msg_empty_list));
			}
		}

	}
	
	/**
	 * Resets the status filter to every status so a fresh fragment shows all bookings.
	 */
	public void setBookingListState() {

		// Inicializamos el objeto con todos los status.
		_list_booking_state = BookingCalcs.getAllStringResources();
	}

	/**
	 * Searches only the filtered adapter items linearly, so a booking hidden by the current filter
	 * is not found and its id stays pending.
	 */
	public void searchBookingFromId(int search_booking_id) {

		List<Booking> listBookings = _adapter.getItems();

		if ((listBookings != null) && (listBookings.size() != 0)) {
			
			Booking booking = null;
			for (int i = 0; i < listBookings.size(); i++) {

				booking = listBookings.get(i);
				int bookingId = booking.getId();

				if (bookingId == search_booking_id) {

					int position = i;
					int color = _adapter.getColor(position);
					
					// Opens the detail with the row colour, in the same way onItemClick does.
					Intent booking_detail = MyBookingDetailActivity.newIntentInstance(getActivity(), booking, color);
					startActivity(booking_detail);

					// Ponemos el id del booking a -1 para que no vuelva a abrir el detalle al volver al listado
					_booking_id = -1;

					break;
				}

			}

		}

	}

}
