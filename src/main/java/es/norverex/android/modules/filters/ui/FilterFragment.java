/*
 * Shows and edits the filters of one group. The group comes from the fragment arguments in
 * onCreate. Once the activity exists, the group's FilterParams are taken from the application and
 * build their own view inside the filters container. The OK menu item saves those params and
 * notifies the host through OnFragmentInteractionListener. The reset button resets them, and
 * location updates are passed on to them. Each call on the params is skipped when the application
 * has no params for the group.
 */
package es.norverex.android.modules.filters.ui;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import es.norverex.android.OnAirApplication;
import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants.FilterGroup;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.ui.bases.BaseLoadingFragment;
import es.norverex.android.utilities.EnumUtilities;

public class FilterFragment extends BaseLoadingFragment implements View.OnClickListener {

    private static final String ARG_FILTER_GROUP = "filter-group";

    /**
     * Set in onAttach from the host activity and used when OK is pressed.
     */
    private OnFragmentInteractionListener _listener;

    private FilterGroup _filterGroup;
    private FilterParams _filterParams;

    /**
     * Kept from obtainContentView because onActivityCreated later passes it to buildFiltersView.
     */
    private LayoutInflater _inflater;
    private LinearLayout _filtersContainer;

    public static FilterFragment newInstance(FilterGroup filterGroup) {

        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        EnumUtilities.serialize(filterGroup)
                .to(ARG_FILTER_GROUP, args);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View obtainContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {

        _inflater = inflater;

        View rootView = _inflater.inflate(R.layout.fragment_filter, container, false);
        _filtersContainer = (LinearLayout) rootView.findViewById(R.id.filters_container);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here, at attach time, with a
            // message naming the activity.
            _listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays null when no arguments were set, and in that case null is the group passed to
        // getFilter.
        _filterGroup = null;
        if (getArguments() != null) {
            Bundle args = getArguments();
            _filterGroup = (FilterGroup) EnumUtilities.deserialize(FilterGroup.class)
                    .from(ARG_FILTER_GROUP, args);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needed so that onCreateOptionsMenu is called and the OK item appears.
        setHasOptionsMenu(Boolean.TRUE);
        setContentShown(Boolean.TRUE, Boolean.FALSE);

        Button resetButton = (Button) getView().findViewById(R.id.reset_filters);
        resetButton.setOnClickListener(this);

        // These params are the object that later receives save, reset and location updates.
        _filterParams = ((OnAirApplication) getActivity().getApplication())
                .getFilter(_filterGroup);

        // With no params for the group, nothing is added and the container stays empty.
        if (_filterParams != null) {
            View view = _filterParams.buildFiltersView(getActivity(), _inflater, _filtersContainer);
            _filtersContainer.addView(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_ok) {
            //Save filter data
            if (_filterParams != null) {
                // Saving must come before the listener call, because FilterActivity finishes as
                // soon as it is notified.
                _filterParams.save();
            }

            _listener.onSaveFilters();
            return true;
        }

        // Returning false leaves any other item to be handled elsewhere.
        return false;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.reset_filters && _filterParams != null) {
            _filterParams.reset();
        }
    }

    /**
     * FilterActivity calls this for each location update. Updates are ignored until
     * onActivityCreated has loaded the params.
     */
    public void updateLocation(Location location) {
        if (_filterParams != null) {
            _filterParams.updateLocation(location);
        }
    }

    public interface OnFragmentInteractionListener {
        void onSaveFilters();
    }
}
