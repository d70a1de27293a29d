package es.norverex.android.ui.bases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.norverex.android.R;
import es.norverex.android.widgets.paging.PagingStaggeredGridView;

/**
 * A paging staggered grid with loading, empty and error states. Subclasses may inflate their own
 * layout; it must hold the ids of view_list_states and a PagingStaggeredGridView with the id list.
 */
public class BaseStaggeredGridFragment extends ListStateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_staggered_grid, container, false);
    }

    public PagingStaggeredGridView getListView() {
        return (PagingStaggeredGridView) _list;
    }

    public void setEmptyText(int resId) {
        setEmptyTextValue(getText(resId));
    }

    public void setEmptyText(String text) {
        setEmptyTextValue(text);
    }
}
