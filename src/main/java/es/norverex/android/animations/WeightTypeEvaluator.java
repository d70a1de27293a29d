package es.norverex.android.animations;

import android.animation.TypeEvaluator;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Animates the weights of two views that share a LinearLayout: the map gets the evaluated weight
 * and the detail view the rest of the weight sum.
 */
public class WeightTypeEvaluator implements TypeEvaluator<Float> {

    private final View _mapContainer;
    private final View _detailView;
    private final float _weightSum;

    public WeightTypeEvaluator(View mapContainer, View detailView, float weightSum) {
        _mapContainer = mapContainer;
        _detailView = detailView;
        _weightSum = weightSum;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        // This is a linear step. From 1 to 3 at fraction 0.5 it gives 2, so with a weight sum of 4
        // the detail view also gets 2.
        float value = startValue + fraction * (endValue - startValue);
        ((LinearLayout.LayoutParams) _mapContainer.getLayoutParams()).weight = value;
        ((LinearLayout.LayoutParams) _detailView.getLayoutParams()).weight = _weightSum - value;
        // Setting the weight fields alone does not remeasure, so both views ask for layout on
        // every frame. Both views' params must be LinearLayout.LayoutParams or the casts fail.
        _mapContainer.requestLayout();
        _detailView.requestLayout();
        return value;
    }
}
