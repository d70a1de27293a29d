package es.norverex.android.ui.bases;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import es.norverex.android.R;

/**
 * The list, loading, empty and error views that the list bases switch between, found by their
 * ids (layout view_list_states) in whatever view the fragment created.
 */
class ListStateViews {

    final View list;
    final View frame;
    private final View _progressContainer;
    private final TextView _loadingText;
    private final View _loadingIcon;
    private final TextView _empty;
    private final View _error;

    ListStateViews(View root) {
        frame = root;
        list = root.findViewById(R.id.list);
        _progressContainer = root.findViewById(R.id.progress_container);
        _loadingText = (TextView) root.findViewById(R.id.loading_text);
        _loadingIcon = root.findViewById(R.id.loading_icon);
        _empty = (TextView) root.findViewById(R.id.empty_TV);
        _error = root.findViewById(R.id.error_TV);
    }

    void setLoadingText(CharSequence text) {
        _loadingText.setText(text);
    }

    /**
     * @param textVisible  the loading text
     * @param iconVisible  the location icon shown while the device is being located
     */
    void setLoadingVisibility(boolean textVisible, boolean iconVisible) {
        _loadingText.setVisibility(textVisible ? View.VISIBLE : View.GONE);
        _loadingIcon.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
    }

    void setEmptyText(CharSequence text) {
        _empty.setText(text);
    }

    void show(View shown, boolean animate) {
        for (View view : new View[]{list, _progressContainer, _empty, _error}) {
            view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
        }
        if (animate) {
            shown.startAnimation(AnimationUtils.loadAnimation(shown.getContext(), android.R.anim.fade_in));
        }
    }

    void showLoading(boolean animate) {
        show(_progressContainer, animate);
    }

    void showEmpty() {
        show(_empty, true);
    }

    void showError() {
        show(_error, true);
    }
}
