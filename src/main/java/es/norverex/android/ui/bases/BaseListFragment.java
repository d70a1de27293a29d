package es.norverex.android.ui.bases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.norverex.android.R;
import es.norverex.android.widgets.paging.PagingListView;

/**
 * A paging list with loading, empty and error states. Subclasses may inflate their own layout;
 * it must hold the ids of view_list_states and a PagingListView with the id list.
 */
public class BaseListFragment extends ListStateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    public PagingListView getListView() {
        return (PagingListView) _list;
    }

    public View getFrameContainer() {
        return _frame;
    }
}
