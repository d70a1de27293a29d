/*
 * Drives the booking of one product in one shop, from loading its details to creating the booking.
 * A loader fetches the BookingInfo for the stored session, shop and product, and fills the screen,
 * or shows an error on failure. The user may enter an optional promo code and then confirms in a
 * dialog. After that, CreateBookTask sends the booking through WSBookings off the main thread and
 * opens the confirmation activity for REQUEST_DONE. Loading needs both onActivityCreated and
 * loadBookInfo to have run, in either order, and it starts as soon as the second of the two runs.
 */
package es.norverex.android.modules.books.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.ImageLoading;
import es.norverex.android.R;
import es.norverex.android.domain.Booking;
import es.norverex.android.domain.BookingInfo;
import es.norverex.android.domain.Product;
import es.norverex.android.modules.books.activities.BookingConfirmationActivity;
import es.norverex.android.tasks.BookingInfoLoader;
import es.norverex.android.ui.bases.BaseLoadingFragment;
import es.norverex.android.ui.dialogs.DialogBuilder;
import es.norverex.android.ui.dialogs.DialogWithMessage;
import es.norverex.android.ui.dialogs.PromotionalCodeDialog;
import es.norverex.android.utilities.DialogUtilities;
import es.norverex.android.utilities.ErrorUtilities;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponse;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSBookings;

public class BookingOrderFragment extends BaseLoadingFragment implements LoaderManager.LoaderCallbacks<BaseResponseObject<BookingInfo>>, View.OnClickListener, DialogWithMessage.OnClickListener, PromotionalCodeDialog.OnClickListener {

    private static final String PARAM_PRODUCT_ID = "product-id";
    private static final String PARAM_SHOP_ID = "shop-id";
    private static final int LOADER_ID = 0;

    /**
     * Only limits how much of the code the button shows; the full code is still sent with the
     * booking.
     */
    private static final int PROMO_CODE_MAX_LENGTH = 10;

    /**
     * Kept so the shared dialog callback can tell the booking confirmation apart from other
     * dialogs that report to this fragment.
     */
    private DialogFragment _confirmationDialog;
    private ProgressDialog _progressDialog;

    private int _productId;
    private int _shopId;
    private Button _promoCodeBtn;
    private String _promoCode;
    /**
     * Read in onActivityCreated and again in onCreateLoader, so each load and each booking use the
     * session stored most recently.
     */
    private String _sessionId;
    private int _fewStock;

    /**
     * Together with _loadBookingInfo, this gates the loader: each flag is set by a different call,
     * and the loader starts only once both are true.
     */
    private boolean _activityCreated = false;
    private boolean _loadBookingInfo = false;

    //==============================================================================================
    // Instance
    //==============================================================================================
    public static BookingOrderFragment newInstance(int shopId, int productId) {
        BookingOrderFragment f = new BookingOrderFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_PRODUCT_ID, productId);
        args.putInt(PARAM_SHOP_ID, shopId);
        f.setArguments(args);
        return f;
    }

    //==============================================================================================
    // Inflate content view
    //==============================================================================================
    @Override
    public View obtainContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_booking_order, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        _activityCreated = true;

        // Clears state left from an earlier view, so a recreated screen starts with no promo code
        // and no pending confirmation.
        _confirmationDialog = null;
        _promoCode = null;
        _productId =  getArguments().getInt(PARAM_PRODUCT_ID);
        _shopId = getArguments().getInt(PARAM_SHOP_ID);

        //recogemos el usuario de las preferencias
        SharedPreferencesManager pref = new SharedPreferencesManager(getActivity());
        _sessionId = pref.getUserSessionId();
        _fewStock = pref.getFewStock();

        Button button = (Button) getView().findViewById(R.id.booking_btn);
        button.setOnClickListener(this);

        _promoCodeBtn = (Button) getView().findViewById(R.id.promo_code);
        _promoCodeBtn.setOnClickListener(this);

        _progressDialog = new ProgressDialog(getActivity());
        _progressDialog.setTitle("");
        _progressDialog.setMessage(getString(R.string.msg_booking_with_dots));
        _progressDialog.setIndeterminate(true);
        _progressDialog.setCancelable(false);

        // Details stay hidden until onLoadFinished either fills them or shows the error state.
        setContentShown(false);
        setPromoCodeText();

        // Covers the case where loadBookInfo ran before the view existed; that call only set the
        // flag, so the load starts here.
        if (_activityCreated && _loadBookingInfo) {
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }

    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the progress dialog from outliving the fragment if the screen is
        // destroyed during a booking.
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the confirmation screen returns with REQUEST_DONE, this ordering screen closes as
        // well.
        if (requestCode == BookingConfirmationFragment.REQUEST_DONE) {
            getActivity().finish();
        }
    }

    /**
     * Safe to call before the view exists, since it then only records the request. restartLoader
     * drops any earlier result for LOADER_ID and fetches again.
     */
    public void loadBookInfo() {
        _loadBookingInfo = true;
        if (_activityCreated && _loadBookingInfo) {
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    /**
     * Needs _promoCodeBtn, so it must run after onActivityCreated. A blank code shows the optional
     * hint; a 13-character code "ABCDEFGHIJKLM" shows as "ABCDEFGHIJ...".
     */
    public void setPromoCodeText() {
        if (StringUtilities.isBlank(_promoCode)) {
            _promoCodeBtn.setText(R.string.msg_optional);
        } else {
            if (_promoCode.length() > PROMO_CODE_MAX_LENGTH) {
                String text = _promoCode.substring(0, PROMO_CODE_MAX_LENGTH) + "...";
                _promoCodeBtn.setText(text);
            } else {
                _promoCodeBtn.setText(_promoCode);
            }
        }
    }

    /**
     * Writes the chain, shop, address, timetable and formatted price into their views, then builds
     * the product line and shows the product image when the product has a colour.
     */
    private void fillBookingInfo(BookingInfo bookingInfo) {
        TextView chainName = (TextView) getView().findViewById(R.id.chain_name);
        chainName.setText(StringUtilities.getString(bookingInfo.getChainName()));
        TextView shopName = (TextView) getView().findViewById(R.id.shop_name);
        shopName.setText(StringUtilities.getString(bookingInfo.getShopName()));
        TextView price = (TextView) getView().findViewById(R.id.price);
        price.setText(OtherUtilities.priceWithMoneySym(getActivity(), bookingInfo.getPrice()));
        price.setTextColor(getResources().getColor(R.color.product_stock));
        TextView address = (TextView) getView().findViewById(R.id.shop_address);
        address.setText(StringUtilities.getString(bookingInfo.getShopAddress()));
        TextView timetable = (TextView) getView().findViewById(R.id.shop_timetable);
        timetable.setText(StringUtilities.getString(bookingInfo.getTimetable()));

        Product product = null;
        if (bookingInfo != null) {
            product = bookingInfo.getProduct();
        }

        String productName = bookingInfo.getProductTitle();

        TextView productNameText = (TextView) getView().findViewById(R.id.product_name);
        productNameText.setText(StringUtilities.getString(productName));

        if (bookingInfo != null && product != null && product.getSize() != null && !product.getSize().isEmpty()) {
            // With title "Shirt" and size "M", the line becomes "Shirt, " followed by the size
            // label and " M".
            productName += ", " + getResources().getString(R.string.moda_size_text) + " " + product.getSize();
            productNameText.setText(StringUtilities.getString(productName));
        }

        ImageView sizeImage = (ImageView) getView().findViewById(R.id.size_image);

        if (sizeImage != null) {
            // The image view is optional in the layout; when it is present, the low-resolution
            // product image loads only if the product has a non-empty colour, and otherwise the
            // view is removed from the layout with GONE.
            if (bookingInfo != null && product != null && product.getColor() != null && !product.getColor().isEmpty()) {
                ImageLoading.defaultLoad(product.getLowImgUrl(), sizeImage);
            } else {
                sizeImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Loader<BaseResponseObject<BookingInfo>> onCreateLoader(int id, Bundle args) {
        //recogemos el usuario de las preferencias
        SharedPreferencesManager pref = new SharedPreferencesManager(getActivity());
        // The session is read from preferences again, so a session renewed elsewhere is used for
        // this load.
        _sessionId = pref.getUserSessionId();

        return new BookingInfoLoader(getActivity(), _sessionId, _shopId, _productId);
    }

    @Override
    public void onLoadFinished(Loader<BaseResponseObject<BookingInfo>> loader, BaseResponseObject<BookingInfo> resp) {
        // Success needs both the success flag and valid data; any other response takes the error
        // branch.
        if (resp != null && resp.isSuccessValid() && resp.isDataValid()) {
            BookingInfo bookingInfo = resp.getData();
            fillBookingInfo(bookingInfo);
            setContentShown(true);
        } else {

            if (resp != null && resp.parsedError() != null) {
                // A session error shows a retry message and hands the invalid session to
                // ErrorUtilities with false as its second argument; other parsed errors show their
                // own message in a toast.
                if (resp.isErrorFromSession()) {
                    setErrorText(getString(R.string.msg_error_invalid_user_session_error_retry));
                    ErrorUtilities.invalidUserSession(getActivity(), false);
                } else {
                    //Cualquier otro error
                    Toast.makeText(getActivity(), resp.parsedError().getMessage(getActivity(), null), Toast.LENGTH_SHORT).show();
                }
            } else {
                //Error desconocido
                Toast.makeText(getActivity(), BaseResponse.WsError.getDefaultErrorMessage(getActivity()), Toast.LENGTH_SHORT).show();
            }

            // Reached on every failure path, so the screen always leaves its loading state.
            setErrorVisible();

        }
    }

    @Override
    public void onLoaderReset(Loader<BaseResponseObject<BookingInfo>> loader) {

    }

    //==============================================================================================
    // Click
    //==============================================================================================
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.booking_btn:
                // The reference is stored so that onClick(DialogFragment, int) can match the
                // callback to this dialog by id.
                _confirmationDialog = new DialogBuilder(getActivity(), getFragmentManager())
                    .setTitle(R.string.msg_book_product)
                    .setMessage(R.string.msg_book_product_after_2_days)
                    .setPositiveButton(R.string.btn_ok, this)
                    .setNegativeButton(R.string.btn_cancel, this)
                    .show();
                break;
            case R.id.promo_code:
                DialogUtilities.showPromotionalCode(getFragmentManager(), _promoCode, this);
                // Forces the soft keyboard open so the promo code can be typed in the dialog at
                // once.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                break;
        }
    }

    @Override
    public void onClick(DialogFragment dialogFragment, int which) {
        // 0 is the positive button
        if (_confirmationDialog.getId() == dialogFragment.getId() && which == 0) {
            // The task copies the session, ids and promo code now, so later changes do not affect
            // a request already sent.
            CreateBookTask task = new CreateBookTask(_sessionId, _shopId, _productId, _promoCode);
            task.execute();
        }
        _confirmationDialog = null;
        dialogFragment.dismiss();
    }

    @Override
    public void onClick(DialogFragment dialogFragment, CharSequence promoCode, int which) {
        // 0 is the positive button
        if (which == 0) {
            // An empty or blank entry clears the code to null. Cancelling keeps the previous code,
            // but the button text is still refreshed.
            _promoCode = promoCode != null && !StringUtilities.isBlank(promoCode.toString()) ? promoCode.toString() : null;
        }
        setPromoCodeText();
        dialogFragment.dismiss();
    }

    //==============================================================================================
    // AsyncTask
    //==============================================================================================
    public class CreateBookTask extends AsyncTask<String, String, BaseResponseObject<Booking>>  {

        private final String sessionId;
        private final int productId;
        private final int shopId;
        private final String promoCode;

        /**
         * The parameters take shopId before productId, the reverse of the field order, so callers
         * must pass them in this order.
         */
        public CreateBookTask(String sessionId, int shopId, int productId, String promoCode ) {
            this.sessionId = sessionId;
            this.productId = productId;
            this.shopId = shopId;
            this.promoCode = promoCode;
        }

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            //progress dialog
            _progressDialog.show();
        }

        /**
         * Creating booking
         * */
        protected BaseResponseObject<Booking> doInBackground(String... args) {
            // When the web call throws, this default object is returned instead of null, and
            // onPostExecute then shows an error.
            BaseResponseObject<Booking> resp = new BaseResponseObjectErrorString<>();

            try {
                resp = WSBookings.create(null, sessionId, shopId, productId, promoCode, false);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return resp;
        }

        /**
         * After completing background task hide the progress dialog
         * **/
        protected void onPostExecute(BaseResponseObject<Booking> resp) {
            // hide the dialog once done
            if (_progressDialog.isShowing()) {
                _progressDialog.hide();
            }

            // the screen was left while the booking was sent
            if (getActivity() == null) return;

            // On success the confirmation activity starts for REQUEST_DONE, so its return finishes
            // this activity through onActivityResult.
            if (resp != null && resp.isSuccessValid() && resp.isDataValid()) {
                Intent i = BookingConfirmationActivity.newIntentInstance(getActivity(), resp.getData());
                startActivityForResult(i, BookingConfirmationFragment.REQUEST_DONE);
            } else {
                // The title stays empty for the default error message; only a parsed error gets a
                // title.
                String title = "";
                String msg = "";

                if (resp != null && resp.parsedError() != null) {
                        msg = resp.parsedError().getMessage(getActivity(), null);
                        title = getString(R.string.contact_form_confirmation_email_title);
                } else {
                    msg = BaseResponse.WsError.getDefaultErrorMessage(getActivity());
                }

                // The OK button has no listener, so the dialog only informs the user and leaves
                // the user on this screen to retry.
                new DialogBuilder(getActivity(), getFragmentManager())
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(R.string.btn_ok, null)
                        .show();
            }

        }
    }

}
