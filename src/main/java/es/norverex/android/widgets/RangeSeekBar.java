/*
 * Draws a track with two round thumbs and lets the user drag either one to pick a sub-range of
 * fixed bounds. Positions are kept as fractions from 0 to 1, turned into pixels for drawing and
 * back into the bounds' number type when read. A touch picks the nearer thumb on down, moves it on
 * each move and releases it on up or cancel. The listener is notified on release, and also on
 * every move when notifyWhileDragging is set. Setters and dragging keep the min fraction at or
 * below the max fraction.
 */
package es.norverex.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. Built in
 * code; the values keep the number type of the bounds.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private final T _absoluteMinValue;
    private final T _absoluteMaxValue;
    private final double _absoluteMin;
    private final double _absoluteMax;

    /* Thumb positions normalised to 0..1 */
    private double _normalizedMin = 0d;
    private double _normalizedMax = 1d;

    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float _thumbRadius;
    private final float _barHeight;
    private int _barColor = Color.GRAY;
    private int _connectionColor = Color.BLUE;

    private boolean _notifyWhileDragging;
    /**
     * Null while no drag is active; true while the min thumb is dragged, false for the max thumb.
     */
    private Boolean _draggingMinThumb;
    private OnRangeSeekBarChangeListener<T> _listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        _absoluteMinValue = absoluteMinValue;
        _absoluteMaxValue = absoluteMaxValue;
        _absoluteMin = absoluteMinValue.doubleValue();
        _absoluteMax = absoluteMaxValue.doubleValue();
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes in dp turned into pixels; e.g. density 2 gives a 24 px thumb radius and an 8 px
        // bar.
        _thumbRadius = 12 * density;
        _barHeight = 4 * density;
    }

    public void setNotifyWhileDragging(boolean notify) {
        _notifyWhileDragging = notify;
    }

    public void setBarColor(int color) {
        _barColor = color;
        invalidate();
    }

    public void setConnectionColor(int color) {
        _connectionColor = color;
        invalidate();
    }

    public T getAbsoluteMinValue() {
        return _absoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return _absoluteMaxValue;
    }

    public T getSelectedMinValue() {
        return toValue(_normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(_normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // Clamped at the max thumb, so a min above the current max puts both thumbs at max; to
        // widen upwards, set max first. Neither setter calls the listener.
        _normalizedMin = Math.min(toNormalized(value), _normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        _normalizedMax = Math.max(toNormalized(value), _normalizedMin);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        _listener = listener;
    }

    private double toNormalized(T value) {
        // Equal bounds would divide by zero, so every value maps to 0 and reads back as the
        // minimum.
        if (_absoluteMax == _absoluteMin) return 0d;
        // E.g. bounds 0 to 200 and value 50 give 0.25; values outside the bounds are clamped to 0
        // or 1.
        double normalized = (value.doubleValue() - _absoluteMin) / (_absoluteMax - _absoluteMin);
        return Math.max(0d, Math.min(1d, normalized));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double value = _absoluteMin + normalized * (_absoluteMax - _absoluteMin);
        // The type follows the min bound's class: Integer and Long are rounded, e.g. 0.333 of 0 to
        // 10 gives 3, while Float and Double keep the fraction.
        if (_absoluteMinValue instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
        if (_absoluteMinValue instanceof Long) return (T) Long.valueOf(Math.round(value));
        if (_absoluteMinValue instanceof Float) return (T) Float.valueOf((float) value);
        return (T) Double.valueOf(value);
    }

    private float toScreen(double normalized) {
        // Thumbs are inset by their radius so the circles stay inside the view; e.g. width 248 and
        // radius 24 map 0..1 to x 24..224.
        return (float) (_thumbRadius + normalized * (getWidth() - 2 * _thumbRadius));
    }

    private double toNormalizedFromScreen(float x) {
        float width = getWidth() - 2 * _thumbRadius;
        // Before layout, or when the view is narrower than two radii, every touch maps to 0.
        if (width <= 0) return 0d;
        return Math.max(0d, Math.min(1d, (x - _thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unconstrained width falls back to 200 px; the height fits one thumb diameter plus
        // padding.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (2 * _thumbRadius + getPaddingTop() + getPaddingBottom()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(_barColor);
        canvas.drawRect(_thumbRadius, y - _barHeight / 2, getWidth() - _thumbRadius, y + _barHeight / 2, _paint);
        _paint.setColor(_connectionColor);
        // The selected part and both thumbs share the connection colour, drawn over the track.
        canvas.drawRect(toScreen(_normalizedMin), y - _barHeight / 2, toScreen(_normalizedMax), y + _barHeight / 2, _paint);
        canvas.drawCircle(toScreen(_normalizedMin), y, _thumbRadius, _paint);
        canvas.drawCircle(toScreen(_normalizedMax), y, _thumbRadius, _paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        double touched = toNormalizedFromScreen(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb follows the finger
                _draggingMinThumb = Math.abs(touched - _normalizedMin) <= Math.abs(touched - _normalizedMax);
                // Stops a scrolling parent from taking over the drag; a tie in distance above goes
                // to the min thumb.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(touched);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no drag begun on this view is not consumed.
                if (_draggingMinThumb == null) return false;
                moveThumb(touched);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (_draggingMinThumb == null) return false;
                moveThumb(touched);
                _draggingMinThumb = null;
                // With notifyWhileDragging set, moveThumb just above has already notified, so the
                // listener hears the final values twice.
                notifyListener();
                return true;
            default:
                return false;
        }
    }

    private void moveThumb(double touched) {
        if (_draggingMinThumb) {
            // A thumb can't pass the other one and stops on it.
            _normalizedMin = Math.min(touched, _normalizedMax);
        } else {
            _normalizedMax = Math.max(touched, _normalizedMin);
        }
        invalidate();
        if (_notifyWhileDragging) notifyListener();
    }

    private void notifyListener() {
        if (_listener != null) _listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
    }
}
