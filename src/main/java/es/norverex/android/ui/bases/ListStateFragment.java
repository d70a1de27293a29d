package es.norverex.android.ui.bases;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.norverex.android.R;

/**
 * A list with loading, empty and error states, found by their ids (layout view_list_states and
 * the list) in whatever view the fragment created. Base of the list and grid fragments.
 */
abstract class ListStateFragment extends Fragment {

    View _list;
    View _frame;
    private View _progressContainer;
    private TextView _loadingText;
    private View _loadingIcon;
    private TextView _empty;
    private View _error;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _frame = view;
        _list = view.findViewById(R.id.list);
        _progressContainer = view.findViewById(R.id.progress_container);
        _loadingText = (TextView) view.findViewById(R.id.loading_text);
        _loadingIcon = view.findViewById(R.id.loading_icon);
        _empty = (TextView) view.findViewById(R.id.empty_TV);
        _error = view.findViewById(R.id.error_TV);
    }

    @SuppressWarnings("unchecked")
    public void setListAdapter(ListAdapter adapter) {
        ((AdapterView<ListAdapter>) _list).setAdapter(adapter);
    }

    public void setLoadingText(int resId) {
        _loadingText.setText(resId);
    }

    /**
     * @param textVisible the loading text
     * @param iconVisible the location icon shown while the device is being located
     */
    public void setLoadingVisibility(boolean textVisible, boolean iconVisible) {
        _loadingText.setVisibility(textVisible ? View.VISIBLE : View.GONE);
        _loadingIcon.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
    }

    void setEmptyTextValue(CharSequence text) {
        _empty.setText(text);
    }

    private void show(View shown, boolean animate) {
        for (View view : new View[]{_list, _progressContainer, _empty, _error}) {
            view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
        }
        if (animate) {
            shown.startAnimation(AnimationUtils.loadAnimation(shown.getContext(), android.R.anim.fade_in));
        }
    }

    public void showLoading() {
        show(_progressContainer, true);
    }

    public void showLoadingNoAnimation() {
        show(_progressContainer, false);
    }

    public void showList() {
        show(_list, true);
    }

    public void showListNoAnimation() {
        show(_list, false);
    }

    public void showEmpty() {
        show(_empty, true);
    }

    public void showError() {
        show(_error, true);
    }
}
