/*
 * Shows the detail of one booking. It loads the booked product, builds its detail view from that
 * product, the booking and the given colour, and wires the controls that act on the booking.
 * Accept, reject and cancel each send a new state through UpdateBookingTask. The task shows a
 * non-cancelable progress dialog and closes the activity on success. On failure it shows a message
 * matched to the error, or hands an invalid session to the error utilities. The size and colour
 * grids are scrolled to the booked choice and their rows disabled. Tapping the chain or shop name
 * opens that shop's product detail.
 */
package es.norverex.android.modules.books.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.R;
import es.norverex.android.adapters.ProductListAdapterColors;
import es.norverex.android.adapters.ProductListAdapterSize;
import es.norverex.android.builders.ProductDetailViewFromBooking;
import es.norverex.android.constants.WebServiceConstants;
import es.norverex.android.domain.Booking;
import es.norverex.android.domain.Product;
import es.norverex.android.modules.in_shop.fragments.ScrollRunnable;
import es.norverex.android.tasks.ProductDetailLoader;
import es.norverex.android.ui.activities.shops.SearchableShopProductShopDetailActivity;
import es.norverex.android.ui.bases.BaseLoadingFragment;
import es.norverex.android.ui.dialogs.DialogBuilder;
import es.norverex.android.ui.dialogs.DialogWithMessage;
import es.norverex.android.utilities.ErrorUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.BaseResponse;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSBookings;

public class MyBookingDetailFragment extends BaseLoadingFragment implements View.OnClickListener,
                                                                            LoaderManager.LoaderCallbacks<BaseResponseObject<Product>>,
                                                                            Handler.Callback,
                                                                            View.OnTouchListener{

    /**
     * The booking is stored as a Parcelable together with the colour; onActivityCreated reads both
     * without a null check, so this factory is the expected way to create the fragment.
     */
    public static MyBookingDetailFragment newInstance(Booking data, int color) {
        MyBookingDetailFragment f = new MyBookingDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_BOOKING, data);
        args.putInt(ARG_COLOR, color);
        f.setArguments(args);
        return f;
    }

    private static final String ARG_BOOKING = "booking";
    private static final String ARG_COLOR = "color";
    private static final int LOADER_ID = 0;

    private Booking _booking;
    private Product _product;
    private int _color;
    private SharedPreferencesManager _prefManager;
    private LayoutInflater _inflater;
    private ProgressDialog _progressDialog;

    @Override
    public View obtainContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        _inflater = inflater;
        // A blank placeholder; the real content replaces it in setProductView through
        // updateContentView, and the inflater is kept for the detail builder.
        return new View(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        _prefManager = new SharedPreferencesManager(getActivity());
        _booking = getArguments().getParcelable(ARG_BOOKING);
        _color = getArguments().getInt(ARG_COLOR);

        //dialog to show when the request for updating status is executed
        _progressDialog = new ProgressDialog(getActivity());
        _progressDialog.setTitle("");
        _progressDialog.setMessage(getString(R.string.msg_saving_with_dots));
        _progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while a state change is still being sent.
        _progressDialog.setCancelable(false);

        setHasOptionsMenu(true);

        // The loading state stays until onLoadFinished shows the content or the error view.
        setLoadingVisible(true);

        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onDestroy()
    {
        // Dismissed here so the dialog does not outlive the fragment if it is still showing.
        if(_progressDialog != null ) {
            _progressDialog.dismiss();
        }

        super.onDestroy();
    }

    private void setProductView() {

        SharedPreferencesManager prefManager = new SharedPreferencesManager(getActivity());

        // The detail view is built from the loaded product, the few-stock threshold from
        // preferences, the colour and the booking.
        ProductDetailViewFromBooking builder = new ProductDetailViewFromBooking(getActivity(),
                _inflater, getChildFragmentManager(), prefManager.getFewStock(), null, _product, _product, _color, _booking);
        View viewProductDetail = builder.build();

        updateContentView(viewProductDetail);
        setContentShown(true);

        GridView horizontalGallery = (GridView) viewProductDetail.findViewById(R.id.horizontal_gridView);
        // The size grid is moved to the booked size and its rows are disabled, so the selection
        // can be seen but not changed; the colour grid below gets the same treatment.
        if (horizontalGallery != null) {
            ProductListAdapterSize sizeAdapter = (ProductListAdapterSize) horizontalGallery.getAdapter();
            horizontalGallery.setSelection(sizeAdapter.getItemSelected());
            sizeAdapter.disableRows();
        }

        GridView verticalGrid = (GridView) viewProductDetail.findViewById(R.id.grid_vertical);
        if (verticalGrid != null) {
            ProductListAdapterColors colorsAdapters = (ProductListAdapterColors) verticalGrid.getAdapter();
            verticalGrid.setSelection(colorsAdapters.getItemSelected());
            colorsAdapters.disableRows();
            // Both the whole detail view and the colour grid report touches to onTouch, which
            // decides whether the parent may intercept scrolling.
            viewProductDetail.setOnTouchListener(this);
            verticalGrid.setOnTouchListener(this);
        }

        HorizontalScrollView sc = (HorizontalScrollView) getView().findViewById(R.id.horizontalScrollView);

        if (sc != null) {
            // The scroll view starts invisible, and the work in ScrollRunnable is posted to the UI
            // thread's queue, so it runs after the new content has been attached.
            sc.setVisibility(View.INVISIBLE);
            sc.post(new ScrollRunnable((GridView) getView().findViewById(R.id.horizontal_gridView), (HorizontalScrollView) getView().findViewById(R.id.horizontalScrollView)));
        }

        // Runs last because it looks up the booking buttons in the view that was just installed.
        setBookingInfo();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the colour grid stops its parent from intercepting, so the grid scrolls by
        // itself. A touch anywhere else in the detail view looks the grid up inside that view and
        // lets the parent intercept again. Returning false leaves the event to normal handling.
        if (v.getId() == R.id.grid_vertical) {
            // Disallow the touch request for parent scroll on touch of child view
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        else { // any other view.
            v.findViewById(R.id.grid_vertical).getParent().requestDisallowInterceptTouchEvent(false);
        }

        return false;
    }


    @Override
    public Loader<BaseResponseObject<Product>> onCreateLoader(int id, Bundle args) {
        // Loads the product the booking refers to.
        return new ProductDetailLoader(getActivity(), _booking.getProductId());
    }

    @Override
    public void onLoadFinished(Loader<BaseResponseObject<Product>> loader, BaseResponseObject<Product> data) {
        // A null Success flag counts as failure, the same as false, and shows the error view.
        if (data != null && data.getSuccess() != null && data.getSuccess()) {
            _product = data.getData();
            setProductView();
            setContentShown(true);
        } else
            setErrorVisible();
    }

    @Override
    public void onLoaderReset(Loader<BaseResponseObject<Product>> loader) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Hides the progress dialog; returning false reports the message as not handled.
        if(_progressDialog.isShowing())
            _progressDialog.hide();
        return false;
    }

    /* Updates the booking status to the given state */
    public class UpdateBookingTask extends AsyncTask<String, Integer, BaseResponseObject<Booking>> implements DialogWithMessage.OnClickListener {

        /**
         * Session, booking and target state are fixed at construction, so each state change uses a
         * new task.
         */
        private final String sessionId;
        private final String state;
        private final Booking booking;

        public UpdateBookingTask(String sessionId, Booking booking, String state){
            this.sessionId = sessionId;
            this.booking = booking;
            this.state = state;
        }

        @Override
        protected void onPreExecute() {
            _progressDialog.show();
        }

        @Override
        protected BaseResponseObject<Booking> doInBackground(String... params) {
            // If the web service call throws, this default error response is returned, so
            // onPostExecute goes down the error branch.
            BaseResponseObject<Booking> response = new BaseResponseObjectErrorString<Booking>();
            try {
                response = WSBookings.modifyBookingState(sessionId, booking, state);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(BaseResponseObject<Booking> response) {
            String errorMsg = "";
            boolean errorInvalidSession = false;

            if(_progressDialog.isShowing())
                _progressDialog.hide();

            // the screen was left while the change was sent
            if (getActivity() == null) return;

            // A successful change closes the whole activity rather than refreshing the detail.
            if(response != null && response.isSuccessValid() && response.isDataValid() ){
                    getActivity().finish();
            }
            else{
                // Errors are matched in order: booking not found, invalid state request, invalid
                // session, then the parsed message itself; with no parsed error the default
                // message is used.
                if(response != null && response.parsedError() != null ) {
                    if (response.isErrorFromBooking()) {
                        errorMsg = getString(R.string.msg_error_booking_not_found);
                    }
                    else if (response.isErrorFromState()) {
                        errorMsg = getString(R.string.msg_error_booking_request_error);
                    }
                    else if (response.isErrorFromSession()) {
                        errorInvalidSession = true;
                    }
                    else {
                        errorMsg = response.parsedError().getMessage(getActivity(), null);
                    }
                }
                else
                    errorMsg = BaseResponse.WsError.getDefaultErrorMessage(getActivity());

                // An invalid session goes to the session handling instead of showing a dialog.
                if(errorInvalidSession)
                    ErrorUtilities.invalidUserSession(getActivity(), true);
                else {
                    new DialogBuilder(getActivity(), getFragmentManager())
                            .setMessage(errorMsg)
                            .setPositiveButton(R.string.btn_ok, null)
                            .show();
                }
            }
        }

        @Override
        public void onClick(DialogFragment dialog, int which) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Each request button maps to a booking state: accept to ACCEPT_PICKUP_PENDING, reject to
        // PREACCEPT_AND_REFUSED and cancel to SHOP_NOT_RESPOND, each sent with the stored user
        // session.
        switch (v.getId()){
            case R.id.booking_btn_accept_request:
                String acceptState = WebServiceConstants.BookingStatus.ACCEPT_PICKUP_PENDING.toString();
                new UpdateBookingTask(_prefManager.getUserSessionId(), _booking, acceptState).execute();
                break;
            case R.id.booking_btn_reject_request:
                String rejectState = WebServiceConstants.BookingStatus.PREACCEPT_AND_REFUSED.toString();
                new UpdateBookingTask(_prefManager.getUserSessionId(), _booking, rejectState).execute();
                break;
            case R.id.booking_btn_cancel_request:
                String cancelState = WebServiceConstants.BookingStatus.SHOP_NOT_RESPOND.toString();
                new UpdateBookingTask(_prefManager.getUserSessionId(), _booking, cancelState).execute();
                break;
            case R.id.booking_chain_text:
            case R.id.booking_shop_name_text:

                // The shop detail is opened with -1 as its first id, along with the booking's
                // product, shop id and shop name.
                Intent intent = SearchableShopProductShopDetailActivity.newIntentInstance(getActivity(), -1,
                        _booking.getProductId(), _booking.getShopId(), _booking.getShopName());
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The looked-up views are used without null checks, so the layout from the detail builder must
     * contain the chain, shop name and all three request buttons.
     */
    public void setBookingInfo(){

        final TextView mChainBtn = (TextView) getView().findViewById(R.id.booking_chain_text);
        final TextView mShopNameBtn = (TextView) getView().findViewById(R.id.booking_shop_name_text);

        mChainBtn.setOnClickListener(this);
        mShopNameBtn.setOnClickListener(this);

        final Button mCancelRequestButton = (Button) getView().findViewById(R.id.booking_btn_cancel_request);
        mCancelRequestButton.setOnClickListener(this);

        final Button mAcceptRequestButton = (Button) getView().findViewById(R.id.booking_btn_accept_request);
        final Button mRejectRequestButton = (Button) getView().findViewById(R.id.booking_btn_reject_request);
        mAcceptRequestButton.setOnClickListener(this);
        mRejectRequestButton.setOnClickListener(this);

        //Ocultamos la alerta de novelty al entrar en el detalle del producto
        final TextView novelty = (TextView) getView().findViewById(R.id.novelty);
        if(novelty != null){novelty.setVisibility(View.GONE);}

    }
}
