/*
 * Runs after layout to scroll the horizontal size strip to the selected size, then makes the strip
 * visible. Each cell counts as 70 pixels, so a selected index of 3 gives scrollX 210; with no
 * adapter, position 0 is used.
 */
package es.norverex.android.modules.in_shop.fragments;

import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;

import es.norverex.android.adapters.ProductListAdapterSize;

public class ScrollRunnable implements Runnable {

    private GridView _horizontalGrid;
    private HorizontalScrollView _horizontalScrollView;

    public ScrollRunnable(GridView horizontalGrid, HorizontalScrollView scrollView) {
        _horizontalGrid = horizontalGrid;
        _horizontalScrollView = scrollView;
    }

    @Override
    public void run() {
        final ProductListAdapterSize adapter = (ProductListAdapterSize) _horizontalGrid.getAdapter();

        int position = 0;

        if (adapter != null) {
            position = adapter.getItemSelected();
        }

        // Each size cell is treated as 70 pixels wide
        int width = 70 * position;

        _horizontalScrollView.setScrollX(width);
        _horizontalScrollView.setVisibility(View.VISIBLE);
    }

}
