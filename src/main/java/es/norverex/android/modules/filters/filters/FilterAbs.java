/*
 * Base for filters: it holds the behaviour and the visibility flags, and wraps each subclass's
 * create*View in a get*View that can be called repeatedly. Subclasses cache their views and return
 * the same instance each time. Detaching that instance from its old parent first lets a caller
 * place it in a new container.
 */
package es.norverex.android.modules.filters.filters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class FilterAbs<T extends Filter> implements Filter<T> {

    private Behaviour _behaviour;

    private boolean _enabled;
    private boolean _titleVisible;
    private boolean _descVisible;

    public FilterAbs (Behaviour behaviour) {
        _behaviour = behaviour;

        _enabled = true;
        _titleVisible = true;
        _descVisible = true;
    }

    public Behaviour getBehaviour() {
        return _behaviour;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public boolean isTitleVisible() {
        return _titleVisible;
    }

    public void setTitleVisible(boolean visible) {
        _titleVisible = visible;
    }

    public boolean isDescriptionVisible() {
        return _descVisible;
    }

    public void setDescriptionVisible(boolean visible) {
        _descVisible = visible;
    }

    protected abstract View createTitleView(Context context);
    protected abstract View createDescriptionView(Context context);
    protected abstract View createContentView(Context context);

    public abstract void setEnabled(boolean enabled);

    @Override
    public View getTitleView(Context context) {
        View view = createTitleView(context);
        // Android refuses to add a view that already has a parent, so the cached view is detached
        // before it is returned.
        removeViewFromParent(view);

        return view;
    }

    @Override
    public View getContentView(Context context) {
        View view = createContentView(context);
        removeViewFromParent(view);

        return view;
    }

    @Override
    public View getDescriptionView(Context context) {
        View view = createDescriptionView(context);
        removeViewFromParent(view);

        return view;
    }

    /**
     * Assumes any parent is a ViewGroup; a view with no parent is left as is.
     */
    private void removeViewFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
