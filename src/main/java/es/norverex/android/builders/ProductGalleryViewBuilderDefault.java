/*
 * Builds the default gallery for a product. It inflates the layout named by getLayoutResource,
 * shows a sale badge when the product is flagged, and then shows one of two states: a swipeable
 * image pager with a page indicator, or, when there are no images, a coloured panel with a
 * no-image label. Images and flags come from the selected product if present, otherwise from the
 * base product. A subclass reuses this whole flow by overriding only the layout resource and then
 * adding to the returned view.
 */
package es.norverex.android.builders;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import es.norverex.android.R;
import es.norverex.android.adapters.ProductDetailImageGalleryPagerAdapter;
import es.norverex.android.animations.DepthPageTransformer;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.ProductImage;

import java.util.ArrayList;

public class ProductGalleryViewBuilderDefault extends ProductGalleryViewBuilder {
    public ProductGalleryViewBuilderDefault(Context context, LayoutInflater inflater, FragmentManager fragmentManager, Product product, Product selectedProduct, Integer color) {
        super(context, inflater, fragmentManager, product, selectedProduct, color);
    }

    @Override
    public View galleryBuild(ViewGroup viewGroup) {

        Log.d("ProductGalleryViewBDef", "ProductGalleryViewBuilderDefault :: build :: galleryBuild");

        Product productToDraw;

        if (getSelectedProduct() != null) {
            productToDraw = getSelectedProduct();
        } else {
            productToDraw = getProduct();
        }

        // The list must be non-null, because isEmpty() is called on it below to choose between the
        // two gallery states.
        ArrayList<ProductImage> listImages = productToDraw.galleryWithProductImage();


        // attachToRoot is false, so the parent only supplies layout params and the caller must add
        // the returned view. Because the layout comes from an overridable hook, any subclass
        // layout must contain every view id looked up below.
        View gallery = getInflater().inflate(getLayoutResource(), viewGroup, false);

        // lbl sale
        // only visible if product is in sale
        TextView lblSale = (TextView) gallery.findViewById(R.id.sale);
        // getSale() is a Boolean: the null check avoids unboxing a null, and null counts as not on
        // sale.
        if (productToDraw.getSale() != null && productToDraw.getSale()) {
            lblSale.setVisibility(View.VISIBLE);
        }
        else {
            lblSale.setVisibility(View.GONE);
        }

        // Gallery images
        RelativeLayout galleryImages = (RelativeLayout) gallery.findViewById(R.id.gallery);

        // view pager
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);

        // page indicator
        CirclePageIndicator pageIndicator = (CirclePageIndicator) gallery.findViewById(R.id.page_indicator);

        // lbl no image
        TextView lblNoImage = (TextView) gallery.findViewById(R.id.no_image);

        // gallery container
        RelativeLayout galleryContainer = (RelativeLayout) gallery.findViewById(R.id.gallery_container);

        // If there is any image, the image + text is showed, in other case only a text
        if (listImages.isEmpty()) {
            // With no images, the builder's colour fills the container. getColor() is unboxed
            // here, so a null colour matters only on this path.
            galleryContainer.setBackgroundColor(getColor());

            galleryImages.setVisibility(View.GONE);
            lblNoImage.setVisibility(View.VISIBLE);
        } else {
            // With images, a fixed resource colour is used instead of the builder's colour.
            galleryContainer.setBackgroundColor(getContext().getResources().getColor(R.color.li_product_image_background));

            lblNoImage.setVisibility(View.GONE);
            galleryImages.setVisibility(View.VISIBLE);


            // This line hides/shows the page indicator
            pageIndicator.setVisibility(listImages.size() <= 1 ? View.GONE : View.VISIBLE);

            pager.setAdapter(new ProductDetailImageGalleryPagerAdapter(getFragmentManager(), listImages, true, productToDraw.getTitle()));
            // true makes ViewPager draw its pages in reverse order while DepthPageTransformer
            // animates each swipe.
            pager.setPageTransformer(true, new DepthPageTransformer());


            // Only is setted when are more than 1 image
            if (listImages.size() > 1) {
                pageIndicator.setViewPager(pager);
            }

        }


        return gallery;
    }

    /**
     * Hook for subclasses: ProductGalleryViewBuilderFashion returns its own layout here, which
     * galleryBuild then inflates.
     */
    int getLayoutResource() {
        return R.layout.aa_view_product_detail_gallery_default;
    }
}
