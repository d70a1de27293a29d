/*
 * Lists shops near a location in two sections, the closest shops and the chains, and reports taps
 * to the host activity. The fragment starts in a loading state. Once the caller passes coordinates
 * to reloadShops, it reads the saved range and town, clears both lists and runs LoadShopsTask,
 * which calls WSShops.around off the main thread. On success the task fills the closest-shops
 * section with one row per shop and the chains section with one row per chain, and each row
 * carries its data in view tags. onClick reads those tags back and calls the listener that
 * onAttach took from the activity.
 */
package es.norverex.android.modules.in_shop.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.norverex.android.R;
import es.norverex.android.domain.Chain;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.Town;
import es.norverex.android.modules.in_shop.models.ShopsAround;
import es.norverex.android.ui.bases.BaseLoadingFragment;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSShops;

import java.util.List;

public class SelectShopAround extends BaseLoadingFragment implements View.OnClickListener {

    public static SelectShopAround newInstance() {
        return new SelectShopAround();
    }

    private LinearLayout _shopsAroundContainer;
    private LinearLayout _chainsContainer;
    /**
     * The host activity, set in onAttach; every tap on a shop or chain row is forwarded to it.
     */
    private OnAroundSelectedListener _listener;

    @Override
    public View obtainContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_shop_around, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast makes attachment fail at once if the activity does not implement the
            // listener, instead of failing at the first tap.
            _listener = (OnAroundSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnAroundSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both containers are assigned here, so reloadShops must not run before onActivityCreated,
        // or removeAllViews would be called on a null field.
        _shopsAroundContainer = (LinearLayout) getView().findViewById(R.id.shops_around);
        _chainsContainer = (LinearLayout) getView().findViewById(R.id.chains);
        super.onActivityCreated(savedInstanceState);
        // The loading text stays up and the content stays hidden until LoadShopsTask reports
        // success in onPostExecute.
        setLoadingTextVisible(true);
        setLoadingText(getString(R.string.msg_loading_location_user_with_dots));
        setContentShown(false);
    }


    public void reloadShops(double latitude, double longitude) {

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        int range = sharedPreferencesManager.getRange();
        Town town = sharedPreferencesManager.getTown();

        // Both sections are cleared before the town check, so with no saved town the lists end up
        // empty and only the toast is shown.
        _shopsAroundContainer.removeAllViews();
        _chainsContainer.removeAllViews();

        if (town == null) {
            Toast.makeText(getActivity(), R.string.msg_select_town_for_continue, Toast.LENGTH_SHORT).show();
        } else {
            // The coordinates are narrowed to float because the task takes floats.
            new LoadShopsTask(town.getId(), range, (float) latitude, (float) longitude).execute();
        }

    }

    // Adds an "empty list" row when there is nothing to show; when looking for shops around,
    // the list also counts as empty if no chain has any shop.
    private boolean setEmpty(LinearLayout container, List<Chain> chains, boolean looking_shops_around) {

        boolean empty_list = false;

        if (chains == null || chains.isEmpty()) {
            empty_list = true;
        } else {

            // For the chains section a non-empty list is enough, because a chain row is shown even
            // without shops. For example, [chain A with null shops, chain B with an empty list]
            // counts as empty only when looking for shops around.
            if (looking_shops_around) {

                empty_list = true;

                for (Chain chain : chains) {

                    if (chain.getShops() != null && !chain.getShops().isEmpty()) {
                        empty_list = false;
                        break;
                    }
                }
            }
        }

        if (empty_list) {
            // The placeholder reuses the row layout but gets no tags or click listener, so tapping
            // it does nothing.
            View view = getActivity().getLayoutInflater().inflate(R.layout.li_select_shop, null);
            TextView chainText = (TextView) view.findViewById(R.id.chain_name);
            chainText.setText(R.string.msg_empty_list);
            container.addView(view);
        }

        return empty_list;
    }

    private void setClosestShops(List<Chain> chains) {

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // On empty input the placeholder has already been added, so the loop is skipped.
        if (setEmpty(_shopsAroundContainer, chains, true)) return;

        for (Chain chain : chains) {

            // A chain with a null shop list is skipped, and later chains are still listed.
            if (chain.getShops() == null) {
                continue;
            }

            String chainName = StringUtilities.getString(chain.getName());

            for (Shop shop : chain.getShops()) {

                View view = inflater.inflate(R.layout.li_select_shop, null);
                view.setOnClickListener(this);
                // onClick reports a shop only when the type tag and both the shop and chain tags
                // are present, so all three are set.
                view.setTag(R.id.tag_type, R.id.type_shop);
                view.setTag(R.id.tag_shop, shop);
                view.setTag(R.id.tag_chain, chain);

                TextView chainText = (TextView) view.findViewById(R.id.chain_name);
                chainText.setText(chainName);

                TextView shopText = (TextView) view.findViewById(R.id.shop_name);
                shopText.setText(StringUtilities.getString(shop.getName()));
                // The shop name is made visible only in shop rows; chain rows leave it as the
                // layout sets it.
                shopText.setVisibility(View.VISIBLE);

                _shopsAroundContainer.addView(view);
            }
        }
    }

    private void setChainsShops(List<Chain> chains) {

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Passing false means any chain counts as content, even one without shops.
        if (setEmpty(_chainsContainer, chains, false)) return;

        for (Chain chain : chains) {

            View view = inflater.inflate(R.layout.li_select_shop, null);
            view.setOnClickListener(this);
            view.setTag(R.id.tag_type, R.id.type_chain);
            view.setTag(R.id.tag_chain, chain);

            String chainName = StringUtilities.getString(chain.getName());
            TextView chainText = (TextView) view.findViewById(R.id.chain_name);
            chainText.setText(chainName);

            _chainsContainer.addView(view);
        }
    }

    @Override
    public void onClick(View v) {

        Object type = v.getTag(R.id.tag_type);
        Object tagChain = v.getTag(R.id.tag_chain);
        Object tagShop = v.getTag(R.id.tag_shop);

        // Views without a type tag are ignored.
        if (type != null) {

            // The tag holds the boxed resource id stored by setTag, so it is unboxed before it is
            // compared with R.id.type_chain and R.id.type_shop.
            int intType = (int) type;

            if (intType == R.id.type_chain && tagChain != null) {
                _listener.onChainSelected((Chain) tagChain);
            } else if (intType == R.id.type_shop && tagShop != null && tagChain != null) {
                _listener.onShopSelected((Chain) tagChain, (Shop) tagShop);
            }
        }
    }

    public interface OnAroundSelectedListener {
        void onChainSelected(Chain chain);

        void onShopSelected(Chain chain, Shop shop);
    }

    /**
     * An inner class, so onPostExecute can call the fragment's methods to fill its lists.
     */
    public class LoadShopsTask extends AsyncTask<String, Integer, BaseResponseObject<ShopsAround>> {

        private int range;
        private float lat;
        private float lon;
        private int townId;

        public LoadShopsTask(int townId, int range, float lat, float lon) {
            this.range = range;
            this.lat = lat;
            this.lon = lon;
            this.townId = townId;
        }

        @Override
        protected BaseResponseObject<ShopsAround> doInBackground(String... params) {

            // If the web service call throws, the error is logged and this default object is
            // returned instead, so a failed call still hands onPostExecute a response rather than
            // null.
            BaseResponseObject<ShopsAround> data = new BaseResponseObjectErrorString<>();

            try {
                data = WSShops.around(townId, range, lat, lon);
            } catch (Throwable throwable) {
                Log.d("", "WebService error: ", throwable);
            }

            return data;
        }

        @Override
        protected void onPostExecute(BaseResponseObject<ShopsAround> data) {

            // The fragment may have been detached while the request ran. The list builders call
            // getActivity().getLayoutInflater(), so without an activity the result is dropped.
            if (getActivity() == null) return;

            // getSuccess returns a boxed value that may be null, and the null check keeps it from
            // being unboxed. A null response, a missing success flag or success false all show the
            // error view.
            if (data != null && data.getSuccess() != null && data.getSuccess()) {

                // Each section is filled only if the response includes it. A missing section stays
                // empty because reloadShops cleared it.
                if (data.getData().getClosest() != null) {
                    setClosestShops(data.getData().getClosest());
                }

                if (data.getData().getChains() != null) {
                    setChainsShops(data.getData().getChains());
                }

                setContentShown(true);

            } else {
                setErrorVisible();
            }
        }
    }
}
