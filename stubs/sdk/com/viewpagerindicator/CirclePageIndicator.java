/*
 * Stand-in for ViewPagerIndicator's CirclePageIndicator (not served; the original binds the old
 * support ViewPager). Draws one circle a page, the current one filled, and follows its ViewPager.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements PageIndicator, ViewPager.OnPageChangeListener {

    private final Paint _stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float _radius;
    private ViewPager _viewPager;
    private int _currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        _radius = 4 * getResources().getDisplayMetrics().density;
        _stroke.setStyle(Paint.Style.STROKE);
        _stroke.setColor(Color.GRAY);
        _fill.setStyle(Paint.Style.FILL);
        _fill.setColor(Color.DKGRAY);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Accepts a ViewPager with no adapter and then draws no circles, while the library's
        // indicator throws IllegalStateException.
        if (_viewPager != null) _viewPager.removeOnPageChangeListener(this);
        _viewPager = view;
        _viewPager.addOnPageChangeListener(this);
        _currentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        _viewPager.setCurrentItem(item);
        _currentPage = item;
        invalidate();
    }

    public int getCurrentPage() {
        return _currentPage;
    }

    private int getPageCount() {
        return _viewPager == null || _viewPager.getAdapter() == null ? 0 : _viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (getPaddingLeft() + getPaddingRight() + getPageCount() * 3 * _radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * _radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        float left = (getWidth() - count * 3 * _radius) / 2 + 1.5f * _radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * 3 * _radius, y, _radius, i == _currentPage ? _fill : _stroke);
        }
    }

    /**
     * Scroll progress is ignored, so the filled circle jumps on selection, while the library
     * slides it along with the page unless snapping is set.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        _currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
