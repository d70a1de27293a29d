package es.norverex.android.ui.bases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import es.norverex.android.R;
import es.norverex.android.widgets.paging.PagingStaggeredGridView;

/**
 * A paging staggered grid with loading, empty and error states. Subclasses may inflate their own
 * layout; it must hold the ids of view_list_states and a PagingStaggeredGridView with the id list.
 */
public class BaseStaggeredGridFragment extends Fragment {

    private ListStateViews _views;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_staggered_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _views = new ListStateViews(view);
    }

    public PagingStaggeredGridView getListView() {
        return (PagingStaggeredGridView) _views.list;
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    public void setLoadingText(int resId) {
        _views.setLoadingText(getText(resId));
    }

    public void setEmptyText(int resId) {
        _views.setEmptyText(getText(resId));
    }

    public void setEmptyText(String text) {
        _views.setEmptyText(text);
    }

    public void setLoadingVisibility(boolean textVisible, boolean iconVisible) {
        _views.setLoadingVisibility(textVisible, iconVisible);
    }

    public void showLoading() {
        _views.showLoading(true);
    }

    public void showList() {
        _views.show(_views.list, true);
    }

    public void showListNoAnimation() {
        _views.show(_views.list, false);
    }

    public void showEmpty() {
        _views.showEmpty();
    }

    public void showError() {
        _views.showError();
    }
}
