/*
 * Shows one alarm. It loads the alarm's product from the server, in the alarm's shop when there is
 * one, and stacks an alarm panel above the product view built for that case. The product view's
 * own alarm buttons are hidden. The panel's save and delete buttons change the locally stored copy
 * of the alarm, found by its server id, mark it for sync and close the activity, while the shops
 * button only navigates. The alarm and the colour come from newInstance's arguments, and the
 * content stays an empty placeholder until the loader's result replaces it.
 */
package es.norverex.android.modules.my_products.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.R;
import es.norverex.android.builders.ProductDetailViewFromShop;
import es.norverex.android.builders.ProductDetailViewSearchFromProduct;
import es.norverex.android.domain.Alarm;
import es.norverex.android.domain.Product;
import es.norverex.android.services.SyncManager;
import es.norverex.android.tasks.ProductDetailWithShopLoader;
import es.norverex.android.ui.activities.ShopsProductDetailActivity;
import es.norverex.android.ui.activities.shops.SearchableShopProductShopDetailActivity;
import es.norverex.android.ui.bases.BaseLoadingFragment;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponseObject;

import java.util.List;

/**
 * One of my products: the product, what its alarm watches, its shops, and the alarm changed or
 * deleted (marked in the local table and synced).
 */
public class MyProductDetailFragment extends BaseLoadingFragment
        implements LoaderManager.LoaderCallbacks<BaseResponseObject<Product>>, View.OnClickListener {

    private static final String ARG_ALARM = "alarm";
    private static final String ARG_COLOR = "color";
    private static final int LOADER_ID = 0;

    private Alarm _alarm;
    /**
     * Passed unchanged to whichever product detail builder is used.
     */
    private int _color;

    public static MyProductDetailFragment newInstance(Alarm alarm, int color) {
        MyProductDetailFragment fragment = new MyProductDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ALARM, alarm);
        args.putInt(ARG_COLOR, color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only newInstance supplies these arguments, so that is how this fragment must be created.
        _alarm = getArguments().getParcelable(ARG_ALARM);
        _color = getArguments().getInt(ARG_COLOR);
    }

    @Override
    public View obtainContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty placeholder. onLoadFinished swaps in the real content once the product arrives.
        return new View(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading state stays until onLoadFinished shows either the content or the error view.
        setContentShown(false);
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<BaseResponseObject<Product>> onCreateLoader(int id, Bundle args) {
        // A shop-bound alarm asks for the product in that shop. Any other alarm asks for the
        // product alone.
        if (_alarm.getShop() != null) {
            return new ProductDetailWithShopLoader(getActivity(), _alarm.getProductId(), _alarm.getShop().getShopId());
        }
        return new ProductDetailWithShopLoader(getActivity(), _alarm.getProductId());
    }

    @Override
    public void onLoadFinished(Loader<BaseResponseObject<Product>> loader, BaseResponseObject<Product> response) {
        // A null response, a failed call and missing data all lead to the error view, and nothing
        // is built.
        if (response == null || !response.isSuccessValid() || !response.isDataValid()) {
            setErrorVisible();
            return;
        }
        Product product = response.getData();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Read from preferences on each load and handed to the builder.
        int fewStock = new SharedPreferencesManager(getActivity()).getFewStock();
        // A shop alarm uses the shop product view. Any other alarm uses the search view with no
        // shop.
        View productView = _alarm.getShop() != null
                ? new ProductDetailViewFromShop(getActivity(), inflater, getChildFragmentManager(), fewStock, _alarm.getShop(), product, product, _color).build()
                : new ProductDetailViewSearchFromProduct(getActivity(), inflater, getChildFragmentManager(), fewStock, null, product, product, _color).build();

        // The alarm panel comes first in the vertical column, with the product view below it.
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        View alarmView = inflater.inflate(R.layout.view_my_product_alarm, content, false);
        content.addView(alarmView);
        content.addView(productView);
        updateContentView(content);
        // the product's own buttons act on a search; here the alarm panel does
        View buttons = productView.findViewById(R.id.alarm);
        // Hides the whole parent of the alarm button, not just the button. A product view without
        // that id is left as it is.
        if (buttons != null) ((View) buttons.getParent()).setVisibility(View.GONE);

        // Where the alarm watches: the shop's name, else the town of a multi-shop alarm, else
        // empty text.
        String where = _alarm.getShop() != null ? StringUtilities.getString(_alarm.getShop().getName())
                : _alarm.getMultiShop() == null ? "" : StringUtilities.getString(_alarm.getMultiShop().getTownName());
        ((TextView) alarmView.findViewById(R.id.alarm_shop)).setText(where);
        ((Switch) alarmView.findViewById(R.id.alarm_availability)).setChecked(Boolean.TRUE.equals(_alarm.getAvailability()));
        Switch price = (Switch) alarmView.findViewById(R.id.alarm_price);
        // A threshold of zero or more counts as watched. A null or negative one leaves the switch
        // off and hidden.
        price.setChecked(_alarm.getPriceTreshold() != null && _alarm.getPriceTreshold() >= 0);
        // with no price to watch there is nothing to switch on: the switch only turns a price off
        price.setVisibility(price.isChecked() ? View.VISIBLE : View.GONE);
        if (price.isChecked()) {
            // The label shows the threshold with the money symbol, as formatted by
            // priceWithMoneySym.
            price.setText(getString(R.string.alarms_max_with_price, OtherUtilities.priceWithMoneySym(getActivity(), String.valueOf(_alarm.getPriceTreshold()))));
        }
        alarmView.findViewById(R.id.alarm_save).setOnClickListener(this);
        alarmView.findViewById(R.id.alarm_delete).setOnClickListener(this);
        alarmView.findViewById(R.id.alarm_shops).setOnClickListener(this);
        setContentShown(true);
    }

    @Override
    public void onLoaderReset(Loader<BaseResponseObject<Product>> loader) {
    }

    @Override
    public void onClick(View view) {
        // The shops button changes nothing stored. A shop alarm opens that shop's product detail,
        // and any other alarm opens the product's shop list with the alarm id.
        if (view.getId() == R.id.alarm_shops) {
            String subtitle = StringUtilities.getString(_alarm.getProductName());
            startActivity(_alarm.getShop() != null
                    ? SearchableShopProductShopDetailActivity.newIntentInstance(getActivity(), -1, _alarm.getProductId(), _alarm.getShop().getShopId(), subtitle, _alarm)
                    : ShopsProductDetailActivity.newIntentInstance(getActivity(), -1, _alarm.getProductId(), subtitle, _alarm.getAlarmId()));
            return;
        }
        // Each sync stores the alarms in new rows: the stored one is found by the server's id
        List<Alarm> rows = Alarm.find(Alarm.class, "_ALARM_ID = ?", String.valueOf(_alarm.getAlarmId()));
        // Only the first matching row is changed.
        Alarm stored = rows.isEmpty() ? null : rows.get(0);
        if (stored == null) {
            // With no stored row there is nothing to mark, so the screen just closes.
            getActivity().finish();
            return;
        }
        if (view.getId() == R.id.alarm_delete) {
            // Delete only sets the sync mark. The row is saved below, not removed here.
            stored.setSyncAction(Alarm.SyncStatus.DELETED);
        } else {
            stored.setAvailability(((Switch) getView().findViewById(R.id.alarm_availability)).isChecked());
            // An unchecked price switch clears the threshold. A checked one keeps the stored
            // value, since the panel has no way to edit it.
            if (!((Switch) getView().findViewById(R.id.alarm_price)).isChecked()) stored.setPriceTreshold(null);
            stored.setSyncAction(Alarm.SyncStatus.UPDATED);
        }
        // The change is saved before forceSync so the sync finds the new mark.
        stored.save();
        SyncManager.forceSync(getActivity());
        getActivity().finish();
    }
}
