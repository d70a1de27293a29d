/*
 * Shows one shop's details in a loading fragment whose content starts hidden. setUpShop fills in
 * the chain, name, address, phone, timetable and observations once a Shop is given. An info button
 * reports the extra-info panel's current state to the host, which must implement
 * OnShopDetailClickedListener, and then toggles the panel. Tapping the phone row dials the shop's
 * number.
 */
package es.norverex.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.domain.Shop;
import es.norverex.android.ui.bases.BaseLoadingFragment;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.StringUtilities;

public class ShopDetailFragment extends BaseLoadingFragment implements View.OnClickListener {

    private LinearLayout _extraInfoContainer;
    private ImageButton _infoButton;

    private Shop _shop;

    /**
     * onInfoButtonClicked receives whether the panel was visible before the toggle.
     */
    public interface OnShopDetailClickedListener {

        void onModelsButtonClicked();

        void onInfoButtonClicked(boolean isExtraInfoVisible);
    }

    private OnShopDetailClickedListener _onInfoClickedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the listener fails here at attach time.
            _onInfoClickedListener = (OnShopDetailClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnShopDetailClickedListener");
        }
    }

    @Override
    public View obtainContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        _shop = null;

        // These views are found in the activity's hierarchy, and the panel starts collapsed.
        _extraInfoContainer = (LinearLayout) getActivity().findViewById(R.id.extra_info_container);
        _extraInfoContainer.setVisibility(View.GONE);
        _infoButton = (ImageButton) getActivity().findViewById(R.id.info_button);

        _infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The listener hears the state before the toggle, so true means the panel is about
                // to close.
                _onInfoClickedListener.onInfoButtonClicked(_extraInfoContainer.getVisibility() == View.VISIBLE);
                toggleExtraInfoVisibility();
            }
        });

        // Content stays hidden until a caller shows it; setUpShop does not change this.
        setContentShown(false);
    }

    private void toggleExtraInfoVisibility(){
        setExtraInfoVisible(_extraInfoContainer.getVisibility() == View.GONE);
    }

    public void setExtraInfoVisible(boolean visible){
        _extraInfoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null shop is ignored and the earlier contents stay. Each new shop collapses the panel.
     * Needs the fragment's view, because fields are found through getView.
     */
    public void setUpShop(Shop shop) {
        if (shop == null) return;
        _shop = shop;

        setExtraInfoVisible(false);

        ((TextView) getView().findViewById(R.id.chain_name)).setText(StringUtilities.getString(_shop.getChainName()));
        ((TextView) getView().findViewById(R.id.name)).setText(StringUtilities.getString(_shop.getName()));
        ((TextView) getView().findViewById(R.id.address)).setText(StringUtilities.getString(_shop.getAddress()));
        LinearLayout phoneContainer = (LinearLayout) getView().findViewById(R.id.phone_container);
        ((TextView) getView().findViewById(R.id.phone)).setText(StringUtilities.getString(_shop.getPhone()));
        // A blank phone hides the row; otherwise the row becomes clickable and is handled by
        // onClick.
        if(StringUtilities.isBlank(_shop.getPhone())){
            phoneContainer.setVisibility(View.GONE);
        } else {
            phoneContainer.setOnClickListener(this);
        }

        ((TextView) getView().findViewById(R.id.timetable)).setText(StringUtilities.getString(_shop.getTimetable()));

        TextView observations = (TextView) getView().findViewById(R.id.observations);
        String text = StringUtilities.getString(_shop.getObservations());
        // The separator is added only when both parts are present: "Parking" and "Closed Sundays"
        // give "Parking - Closed Sundays", while closed text alone is shown unchanged.
        if(!text.isEmpty() && !StringUtilities.isBlank(_shop.getClosed())){
            text+=" - ";
        }
        text+=StringUtilities.getString(_shop.getClosed());
        observations.setText(text);
    }

    public void showErrorContent(){
        setErrorVisible();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.phone_container:
                OtherUtilities.dialPhoneNumber(getActivity(), _shop.getPhone());
                break;
        }
    }
}
