package es.norverex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.domain.Product;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.ProductDetailFragment;

/**
 * A product of a search, in all its shops.
 */
public class ProductDetailActivity extends BaseActivity {

    private static final String PARAM_PRODUCT = "product";
    private static final String PARAM_SEARCH_TOKEN = "search-token";
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_COLOR = "color";

    public static Intent newIntentInstance(Context context, Product product, int searchToken, String title, int color) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra(PARAM_PRODUCT, product);
        intent.putExtra(PARAM_SEARCH_TOKEN, searchToken);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_COLOR, color);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        setTitle(intent.getStringExtra(PARAM_TITLE));

        if (savedInstanceState == null) {
            Product product = intent.getParcelableExtra(PARAM_PRODUCT);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, ProductDetailFragment.newInstance(product,
                    intent.getIntExtra(PARAM_SEARCH_TOKEN, -1), intent.getIntExtra(PARAM_COLOR, 0)));
            transaction.commit();
        }
    }
}
