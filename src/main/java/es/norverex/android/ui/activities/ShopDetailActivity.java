package es.norverex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.R;
import es.norverex.android.domain.Shop;
import es.norverex.android.tasks.shops.ShopTaskLoader;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.ShopDetailFragment;
import es.norverex.android.webservice.BaseResponseObject;

/**
 * The shop directory: one shop.
 */
public class ShopDetailActivity extends BaseActivity
        implements ShopDetailFragment.OnShopDetailClickedListener, LoaderManager.LoaderCallbacks<BaseResponseObject<Shop>> {

    private static final String PARAM_SHOP_ID = "shop-id";
    private static final String PARAM_SHOP_NAME = "shop-name";
    private static final int LOADER_ID = 0;

    private ShopDetailFragment _fragment;

    public static Intent newIntentInstance(Context context, int shopId, String shopName) {
        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra(PARAM_SHOP_ID, shopId);
        intent.putExtra(PARAM_SHOP_NAME, shopName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        setTitle(R.string.ab_title_shop);
        setSubtitle(getIntent().getStringExtra(PARAM_SHOP_NAME));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        _fragment = (ShopDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail);
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<BaseResponseObject<Shop>> onCreateLoader(int id, Bundle args) {
        return new ShopTaskLoader(this, getIntent().getIntExtra(PARAM_SHOP_ID, -1));
    }

    @Override
    public void onLoadFinished(Loader<BaseResponseObject<Shop>> loader, BaseResponseObject<Shop> response) {
        if (response != null && response.isSuccessValid() && response.isDataValid()) {
            _fragment.setUpShop(response.getData());
            _fragment.setContentShown(true);
        } else {
            _fragment.showErrorContent();
        }
    }

    @Override
    public void onLoaderReset(Loader<BaseResponseObject<Shop>> loader) {
    }

    @Override
    public void onModelsButtonClicked() {
    }

    @Override
    public void onInfoButtonClicked(boolean isExtraInfoVisible) {
    }
}
