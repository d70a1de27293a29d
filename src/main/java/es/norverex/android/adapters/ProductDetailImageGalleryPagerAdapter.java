/*
 * Supplies the pages of a product image gallery as fragments, one per ProductImage. Each page is
 * built with its own URL and size plus the whole image list, the zoom flag, the title and its
 * position.
 */
package es.norverex.android.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import es.norverex.android.domain.ProductImage;
import es.norverex.android.ui.fragments.ProductDetailImageGalleryPageFragment;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailImageGalleryPagerAdapter extends FragmentStatePagerAdapter {

    private int _numPages;
    private List<ProductImage> _slideImages;
    private boolean _zoom;
    private String _title;

    public ProductDetailImageGalleryPagerAdapter(FragmentManager fm, ArrayList<ProductImage> slideImages,  boolean zoom, String title) {
        super(fm);
        // The page count is fixed here, so later changes to the list do not change getCount.
        _numPages = slideImages.size();
        _slideImages = slideImages;
        _zoom = zoom;
        _title = title;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets its own copy of the list. The pager may destroy off-screen pages and call
        // this again to recreate them.
        return ProductDetailImageGalleryPageFragment.newInstance(
                _slideImages.get(position).getPicUrl(),
                _slideImages.get(position).getPicWidth(),
                _slideImages.get(position).getPicHeight(),
                new ArrayList<>(_slideImages),
                _zoom,
                _title,
                position);
    }

    @Override
    public int getCount() {
        return _numPages;
    }
}
