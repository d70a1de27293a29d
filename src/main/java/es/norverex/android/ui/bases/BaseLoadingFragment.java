package es.norverex.android.ui.bases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.norverex.android.R;

/**
 * Wraps the view of obtainContentView with a loading and an error state. Subclasses that
 * inflate their own view in onCreateView go without them.
 */
public class BaseLoadingFragment extends Fragment {

    private FrameLayout _contentContainer;
    private View _progressContainer;
    private TextView _loadingText;
    private TextView _error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_base_loading, container, false);
        _contentContainer = (FrameLayout) root.findViewById(R.id.content_container);
        _progressContainer = root.findViewById(R.id.progress_container);
        _loadingText = (TextView) root.findViewById(R.id.loading_text);
        _error = (TextView) root.findViewById(R.id.error_TV);
        View content = obtainContentView(inflater, _contentContainer, savedInstanceState);
        if (content != null) _contentContainer.addView(content);
        return root;
    }

    /**
     * The screen's own content; none by default.
     */
    public View obtainContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void updateContentView(View content) {
        _contentContainer.removeAllViews();
        _contentContainer.addView(content);
    }

    public void setContentShown(boolean shown) {
        setContentShown(shown, true);
    }

    public void setContentShown(boolean shown, boolean animate) {
        show(shown ? _contentContainer : _progressContainer, animate);
    }

    public void setErrorVisible() {
        show(_error, true);
    }

    public void setErrorText(String text) {
        _error.setText(text);
    }

    public void setLoadingVisible(boolean visible) {
        _progressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLoadingText(String text) {
        _loadingText.setText(text);
    }

    public void setLoadingTextVisible(boolean visible) {
        _loadingText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void show(View shown, boolean animate) {
        for (View view : new View[]{_contentContainer, _progressContainer, _error}) {
            view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
        }
        if (animate) {
            shown.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        }
    }
}
