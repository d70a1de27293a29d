package es.norverex.android.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.ProductDetailGalleryFragment;

/**
 * The product's pictures full screen, opened from a gallery page at the picture tapped. Extras
 * "param-urls", "param-title" and "param-position" come from ProductDetailImageGalleryPageFragment.
 */
public class ProductDetailGalleryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        setTitle(getIntent().getStringExtra("param-title"));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, ProductDetailGalleryFragment.newInstance(
                    getIntent().getParcelableArrayListExtra("param-urls"), getIntent().getIntExtra("param-position", 0)));
            transaction.commit();
        }
    }
}
