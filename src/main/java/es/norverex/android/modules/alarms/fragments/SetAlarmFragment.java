/*
 * Lets the user choose alarm conditions for one product (a notice on availability, on a lower
 * price, or both) and save them. onCreate parses the arguments from newInstance, the alarm type
 * picks the layout in onCreateView, and onActivityCreated wires the switches and a price seek bar
 * whose steps are 0.25 apart up to the product price. calcPrice turns a seek bar position into a
 * price and setPriceTexts shows it. The action-bar OK item runs createAlarm, which builds an
 * AlarmForWs from the switches plus town and range from shared preferences and saves it on a
 * background AsyncTask, with results going to the host through OnSetAlarmListener.
 */
package es.norverex.android.modules.alarms.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import es.norverex.android.OnAirApplication;
import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.domain.AlarmForWs;
import es.norverex.android.domain.Town;
import es.norverex.android.services.SyncManager;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponse;
import es.norverex.android.widgets.text.SpannableStringBuilderExtended;

public class SetAlarmFragment
        extends Fragment
        implements
        CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {

    private final static String ARG_PRODUCT_ID = "product-id";
    private final static String ARG_SHOP_ID = "shop-id";
    private final static String ARG_PRICE = "price";
    private final static String ARG_ALARM_TYPE = "alarm-type";
    private final static String ARG_SHOP_NAME = "shop-name";
    private final static String ARG_PRODUCT_STOCK = "product-stock";

    private int _productId;
    private int _shopId;
    /**
     * Parsed from the price argument in onCreate; null means a uni-shop alarm with no readable
     * price, which blocks the lower-price switch and gives the seek bar a maximum of 0.
     */
    private Double _price;

    private OnairConstants.AlarmType _alarmType;

    private ImageView _availableIcon;
    private Switch _availableSwitch;
    private ImageView _lowerPriceIcon;
    private Switch _lowerPriceSwitch;
    private SeekBar _maxPriceSeekBar;
    private TextView _lowerPriceText;
    private TextView _maxPriceText;
    private ProgressDialog _progressDialog;
    private String _shopName;
    /**
     * The Bundle stores it with putInt, so a null passed to newInstance is stored as -1.
     */
    private Integer _product_stock;                                 // -1 o null -> no sabemos si hay stock

    /**
     * The host activity, cast in onAttach; every result and error leaves the fragment through it.
     */
    private OnSetAlarmListener _listener;

    /**
     * Price currently picked on the seek bar; it starts equal to _price and is recomputed through
     * calcPrice on every progress change.
     */
    private Double _currentPrice;
    private String _priceString;

    /**
     * Packs the arguments into the fragment Bundle so they survive recreation; the price stays a
     * string and is parsed only in onCreate.
     */
    public static SetAlarmFragment newInstance(int productId,
                                               int shopId,
                                               OnairConstants.AlarmType type,
                                               String price,
                                               String shopName,
                                               Integer productStock) {
        SetAlarmFragment fragment = new SetAlarmFragment();
        Bundle args = new Bundle();
        EnumUtilities.serialize(type).to(ARG_ALARM_TYPE, args);
        args.putInt(ARG_PRODUCT_ID, productId);
        args.putInt(ARG_SHOP_ID, shopId);
        args.putString(ARG_PRICE, price);
        args.putString(ARG_SHOP_NAME, shopName);
        // productStock is unboxed here; a null value is stored as -1 (unknown stock).
        args.putInt(ARG_PRODUCT_STOCK, productStock == null ? -1 : productStock);
        fragment.setArguments(args);
        return fragment;
    }

    public SetAlarmFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the host does not implement the listener, so later callbacks
            // can use _listener without a check.
            _listener = (OnSetAlarmListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSetAlarmListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset first so a fragment without arguments is left with no alarm type.
        _alarmType = null;
        if (getArguments() != null) {
            Bundle args = getArguments();
            _productId = args.getInt(ARG_PRODUCT_ID);
            _shopId = args.getInt(ARG_SHOP_ID);
            _priceString = args.getString(ARG_PRICE);
            _shopName = args.getString(ARG_SHOP_NAME);
            _product_stock = args.getInt(ARG_PRODUCT_STOCK);
            _alarmType = EnumUtilities.deserialize(OnairConstants.AlarmType.class).from(ARG_ALARM_TYPE, args);
            _price = null;
            // A null or non-numeric string throws here. For example, "12.50" parses to 12.5, while
            // a failure leaves _price null for uni-shop alarms and sets 999999 for any other type.
            try { _price = Double.parseDouble(_priceString); }
            catch (Throwable t) {
                if (_alarmType != OnairConstants.AlarmType.UNI_SHOP) {
                    _price = 999999d;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        switch (_alarmType) {
            case MULTI_SHOP:
                return inflater.inflate(R.layout.fragment_set_multi_shop_alarm, container, false);
            case UNI_SHOP:
                return inflater.inflate(R.layout.fragment_set_uni_shop_alarm, container, false);
            // The host is told the type is unusable, and the multi-shop layout is still inflated
            // so the rest of the lifecycle has a view to work with.
            default:
                _listener.onAlarmTypeError();
                return inflater.inflate(R.layout.fragment_set_multi_shop_alarm, container, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets onCreateOptionsMenu add the OK action that triggers createAlarm.
        setHasOptionsMenu(true);

        _availableIcon = (ImageView) getView().findViewById(R.id.available_icon);
        _availableSwitch = (Switch) getView().findViewById(R.id.available_switch);
        _lowerPriceSwitch = (Switch) getView().findViewById(R.id.lower_price_switch);
        _lowerPriceIcon = (ImageView) getView().findViewById(R.id.lower_price_icon);
        _lowerPriceText = (TextView) getView().findViewById(R.id.lower_price_text);
        _maxPriceText = (TextView) getView().findViewById(R.id.price_max_text);
        _maxPriceSeekBar = (SeekBar) getView().findViewById(R.id.price_seek_bar);

        // Inicializar el ProgressDialog
        _progressDialog = new ProgressDialog(getActivity());
        _progressDialog.setTitle("");
        _progressDialog.setMessage(getString(R.string.msg_creating_with_dots));
        _progressDialog.setIndeterminate(true);
        _progressDialog.setCancelable(false);

        // Poner por defecto los switches y seekbar a false. También hacer invisibles los check verdes
        _availableSwitch.setChecked(false);
        _lowerPriceSwitch.setChecked(false);
        _maxPriceSeekBar.setEnabled(false);
        _availableIcon.setVisibility(View.INVISIBLE);
        _lowerPriceIcon.setVisibility(View.INVISIBLE);
        // Listeners are attached only after the switches are reset, so the initial
        // setChecked(false) calls do not run onCheckedChanged and its stock and price checks.
        _availableSwitch.setOnCheckedChangeListener(this);
        _lowerPriceSwitch.setOnCheckedChangeListener(this);

        if (_alarmType != OnairConstants.AlarmType.MULTI_SHOP && _price == null) {
            _lowerPriceSwitch.setChecked(false);
        }

        if (_alarmType == OnairConstants.AlarmType.UNI_SHOP) {
            TextView shopNameLabel = (TextView) getView().findViewById(R.id.shop_name);
            shopNameLabel.setText(StringUtilities.getString(_shopName));
        }

        TextView infoText = (TextView) getView().findViewById(R.id.info_text);
        SpannableStringBuilderExtended sbe = new SpannableStringBuilderExtended();
        sbe.append(getString(R.string.alarms_info_text_multishop_part_1));
        sbe.append(" ");

        // The info sentence is built in parts: a shared opening, then a bold black phrase naming
        // this shop for uni-shop alarms, or naming any shop followed by a third part for other
        // types.
        if (_alarmType == OnairConstants.AlarmType.UNI_SHOP) {
            String fragment = getString(R.string.alarms_info_text_multishop_part_2_this_shop_bold);
            sbe.append(fragment);
            sbe.bold(fragment);
            sbe.paint(getResources().getColor(R.color.info_text_view_black), fragment);
        } else {
            String fragment = getString(R.string.alarms_info_text_multishop_part_2_any_shop_bold);
            sbe.append(fragment);
            sbe.bold(fragment);
            sbe.paint(getResources().getColor(R.color.info_text_view_black), fragment);

            fragment = getString(R.string.alarms_info_text_multishop_part_3);
            sbe.append(fragment);
        }

        infoText.setText(sbe);

        _currentPrice = _price;
        int maxProgress = 0;
        if (_currentPrice != null) {
            // One seek bar step is 0.25: for a price of 12.5 the maximum is 50, and for 3.10 it is
            // floor(12.4) = 12, whose top step calcPrice maps back to the full 3.10.
            maxProgress = (int) Math.floor(_currentPrice / 0.25d);
        }

        // Max and progress are set before the change listener is attached, so this starting
        // position, at the full price, does not pass through onProgressChanged.
        _maxPriceSeekBar.setMax(maxProgress);
        _maxPriceSeekBar.setProgress(maxProgress);
        _maxPriceSeekBar.setOnSeekBarChangeListener(this);
        setPriceTexts();
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog from outliving the fragment when it is destroyed while
        // a save is running.
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_set_alarm, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_ok:

                createAlarm();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both getters read the live switch state, so they are valid only while the view exists.
     */
    public boolean isAvailableChecked() {
        return _availableSwitch.isChecked();
    }

    public boolean isLowerPriceChecked() {
        return _lowerPriceSwitch.isChecked();
    }

    public double getLowerPrice() {
        return calcPrice(_price, _maxPriceSeekBar, _maxPriceSeekBar.getProgress());
    }

    /**
     * Converts a seek bar position to a price. The position is multiplied by 0.25 and rounded to
     * cents, then clamped: position 0, or anything at or under 0.1, gives 0.1, and the top
     * position, or anything at or above price, gives price itself. With price 3.10 and max 12,
     * progress 7 gives 1.75 and progress 12 gives 3.10. The null check reads the field _price
     * rather than the parameter, and returns 0.1 when the field is null.
     */
    private double calcPrice (Double price, SeekBar seekBar, final int progress) {
        if (_price == null) {
            return 0.1d;
        }

        double lowerPrice = Math.round((progress*0.25d)*100.0d)/100.0d;

        if (lowerPrice <= 0.1d || progress == 0) {
            lowerPrice = 0.1d;
        } else if (lowerPrice >= price || progress == seekBar.getMax()) {
            lowerPrice = price;
        }

        return lowerPrice;
    }

    /**
     * The max label always shows the full price, or 0.1 when there is no current price; the picked
     * price is added in the lower-price colour only while the lower-price switch is on.
     */
    private void setPriceTexts() {
        String price = _currentPrice == null ?
                OtherUtilities.formatPrice(String.valueOf(0.1d), true) :
                OtherUtilities.formatPrice(String.valueOf(_price), true);

        _maxPriceText.setText(getString(R.string.alarms_max_with_price, price));

        SpannableStringBuilderExtended sbe = new SpannableStringBuilderExtended();
        sbe.append(getString(R.string.alarms_will_be_lower_price));
        if (_lowerPriceSwitch.isChecked()) {
            sbe.append(" ");
            price = OtherUtilities.priceWithMoneySym(getActivity(), String.valueOf(_currentPrice), true);
            sbe.append(price);
            sbe.paint(getResources().getColor(R.color.alarms_lower_price_color), price);
        }
        _lowerPriceText.setText(sbe);
    }

    /**
     * Checks run in order: at least one switch must be on, then a town must be stored in
     * preferences. Either failure shows a toast and saves nothing, and the alarm's price stays
     * null unless the lower-price switch is on.
     */
    private void createAlarm() {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        Town town = sharedPreferencesManager.getTown();
        int range = sharedPreferencesManager.getRange();

        boolean availabilityChecked = isAvailableChecked();
        boolean priceChecked = isLowerPriceChecked();

        Double price = null;
        if (priceChecked) {
            price = getLowerPrice();
        }

        if( !availabilityChecked && !priceChecked) {
            Toast.makeText(getActivity(), R.string.alarms_select_minimium_one_option, Toast.LENGTH_SHORT).show();
            return;
        }

        if (town == null) {
            Toast.makeText(getActivity(), R.string.msg_error, Toast.LENGTH_SHORT).show();
            return;
        }

        AlarmForWs alarm = new AlarmForWs(
                _alarmType,
                _productId,
                availabilityChecked,
                price,
                _shopId,
                town.getLatitude().floatValue(),
                town.getLongitude().floatValue(),
                range,
                town.getName());
        // Saving runs off the UI thread; the result comes back in CreateAlarm.onPostExecute.
        new CreateAlarm().execute(alarm);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d("ASDASD", "setProductView: _shopId = " + _shopId);
        Log.d("ASDASD", "setProductView: _productId = " + _productId);
        if (buttonView.getId() == _availableSwitch.getId()) {
            // Si _availableSwitch es true querrá decir que el usuario quiere estar avisado
            // cuando tengamos el producto con disponibilidad. Pero si no tenemos información
            // de si hay disponibilidad, no podemos ponerle un avisador en _availableSwitch
            // y entonces hay que desactivarlo mostrando al usuario un mensaje diciendo
            // que no tenemos la información.
            if (_alarmType != OnairConstants.AlarmType.MULTI_SHOP && (_product_stock == null || _product_stock == -1)) {
                // Reverting the switch from inside its own listener runs this method again with
                // isChecked false; the same guard matches, so the icon is left unchanged.
                buttonView.setChecked(false);
                Toast.makeText(OnAirApplication.getSugarContext(), "No se dispone de información de disponibilidad para esta tienda", Toast.LENGTH_SHORT).show();
                return;
            }

            _availableIcon.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        } else if (buttonView.getId() == _lowerPriceSwitch.getId()) {
            // Mismo caso que para _availableSwitch (mira comentario)
            if (_alarmType != OnairConstants.AlarmType.MULTI_SHOP && _price == null) {
                buttonView.setChecked(false);
                Toast.makeText(OnAirApplication.getSugarContext(), "No se dispone de información de precio para esta tienda", Toast.LENGTH_SHORT).show();
                return;
            }

            // The seek bar is enabled only while the lower-price switch is on, and the texts are
            // redrawn so the picked price appears or disappears with it.
            _lowerPriceIcon.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            _maxPriceSeekBar.setEnabled(isChecked);
            setPriceTexts();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and programmatic changes alike; each position is turned into a price
        // and the labels redrawn.
        _currentPrice = calcPrice(_price, seekBar, progress);
        setPriceTexts();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Saves one alarm in the background and reports the outcome to the host; as an inner class it
     * reaches this fragment's dialog, switches and listener.
     */
    public class CreateAlarm extends AsyncTask<AlarmForWs, Integer, Long> {

        @Override
        protected void onPreExecute() {
            _progressDialog.show();
        }

        @Override
        protected Long doInBackground(AlarmForWs... alarmsForWs) {
            // Only the first alarm passed in is saved; with none, the result is null.
            if (alarmsForWs != null && alarmsForWs.length >= 1) {
                AlarmForWs alarmForWs = alarmsForWs[0];
                // The id read after saving is what onPostExecute treats as success when positive.
                alarmForWs.save();
                return alarmForWs.getId();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            // Skips all UI work if the fragment was detached while saving.
            if (getActivity() == null) {
                return;
            }
            if (_progressDialog.isShowing()) {
                _progressDialog.hide();
            }
            // The host is notified in both branches; only a positive id also forces a sync, while
            // any other result adds a default error toast.
            if (result != null && result > 0) {
                _listener.onAlarmSetOk(_alarmType, isAvailableChecked(), isLowerPriceChecked());
                SyncManager.forceSync(getActivity());
            }
            else {
                _listener.onAlarmSetOk(_alarmType, isAvailableChecked(), isLowerPriceChecked());
                Toast.makeText(getActivity(), BaseResponse.WsError.getDefaultErrorMessage(getActivity()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public interface OnSetAlarmListener {
        /** Falló el precio **/
        void onPriceError();

        /**
         * Called from onCreateView when the alarm type matches neither known type.
         */
        void onAlarmTypeError();

        /** Alarma creada correctamente **/
        void onAlarmSetOk(OnairConstants.AlarmType alarmType, boolean availabilityChecked, boolean lowerPriceChecked);

    }
}
