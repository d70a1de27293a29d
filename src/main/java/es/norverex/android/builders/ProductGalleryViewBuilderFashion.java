/*
 * Extends the default gallery with two pickers for a fashion product: a grid of the product's
 * colours and a horizontally scrolling grid of sizes for the selected colour. The parent first
 * builds the image gallery from the fashion layout. This class then finds the grids in that view,
 * fills them through colour and size adapters marked with the selected product's colour and size,
 * and scrolls the size strip by the selected position. A selected product is required, because its
 * colour and size are read without a null check.
 */
package es.norverex.android.builders;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import es.norverex.android.R;
import es.norverex.android.adapters.ProductListAdapterColors;
import es.norverex.android.adapters.ProductListAdapterSize;
import es.norverex.android.domain.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductGalleryViewBuilderFashion extends ProductGalleryViewBuilderDefault {
    private ProductListAdapterColors _productListAdapterColors;
    private ProductListAdapterSize _productListAdapterSizes;

    public ProductGalleryViewBuilderFashion(Context context, LayoutInflater inflater, FragmentManager fragmentManager, Product product, Product selectedProduct, Integer color) {
        super(context, inflater, fragmentManager, product, selectedProduct, color);
    }


    /**
     * Sizes the grid as a single row: the total width is count × 70 dp converted to pixels, each
     * column is 70 dp, and the spacing is stretched. For 4 sizes at density 2.0 this gives a grid
     * 560 px wide with 140 px columns, and the enclosing HorizontalScrollView lets it scroll when
     * that is wider than the screen.
     */
    private void gridViewSetting(GridView gv, List<String> sizes) {

        int size = sizes.size();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (size * 70 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        gv.setLayoutParams(params);
        gv.setColumnWidth((int) (70 * density));
        // Spacing is 2 raw pixels and is not scaled by density like the widths above.
        gv.setHorizontalSpacing(2);
        gv.setStretchMode(GridView.STRETCH_SPACING);
        gv.setNumColumns(size);
    }


    @Override
    public View galleryBuild(ViewGroup viewGroup) {

        Log.d("ProductGalleryViewBuilderFashion", "ProductGalleryViewBuilderFashion :: build :: galleryBuild");

        // The parent inflates getLayoutResource(), which resolves to the fashion layout here, so
        // the grids and scroll view looked up below exist in the returned view.
        View gallery = super.galleryBuild(viewGroup);

        GridView gridColors = (GridView) gallery.findViewById(R.id.grid_vertical);
        GridView gridViewSize = (GridView) gallery.findViewById(R.id.horizontal_gridView);


        ArrayList<String> arrColours = new ArrayList<String>();

        // Colours come from the base product's list, not the selected variant, so every colour is
        // offered, in the order of that list.
        for (Product.ColorWithImage colorWithImage : getProduct().getMpnProductColorWithImg()) {
            arrColours.add(colorWithImage.getColor());
        }

        String[] myArrColors = new String[arrColours.size()];
        arrColours.toArray(myArrColors);

        // GRID VIEW COLORS
        _productListAdapterColors = new ProductListAdapterColors(getContext(), myArrColors, getProduct().getMpnProductColorWithImg());
        // Set selected Color in Grid View
        _productListAdapterColors.setItemSelectedFromColor(getSelectedProduct().getColor());
        gridColors.setAdapter(_productListAdapterColors);

        // GRID VIEW SIZE
        List<String> arrSizes = new ArrayList<String>(getProduct().getMpnProductSizes(getSelectedProduct().getColor()));

        _productListAdapterSizes = new ProductListAdapterSize(getContext(), arrSizes);
        _productListAdapterSizes.setItemSelectedFromString(getSelectedProduct().getSize());

        gridViewSize.setNumColumns(arrSizes.size());

        gridViewSetting(gridViewSize, arrSizes);


        gridViewSize.setAdapter(_productListAdapterSizes);

        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) gallery.findViewById(R.id.horizontalScrollView);
        // The scroll offset is the grid's selected position times 70 pixels; for example, position
        // 3 scrolls by 210.
        horizontalScrollView.setScrollX(gridViewSize.getSelectedItemPosition() * 70);

        gridViewSize.setVisibility(View.VISIBLE);


        return gallery;
    }

    @Override
    int getLayoutResource() {
        return R.layout.aa_view_product_detail_gallery_fashion;
    }
}
