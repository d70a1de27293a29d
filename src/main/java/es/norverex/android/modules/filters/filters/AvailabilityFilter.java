/*
 * Filter section for stock availability, offering three values that the content view shows as
 * checkboxes. The default selection is every value. The content view is built lazily and then
 * filled from the stored selection, or from the defaults while nothing is stored. save reads the
 * checked values from the content into the stored list. reset puts either the stored list or the
 * defaults back on screen, and overwrite takes another filter's stored list and redisplays it.
 * setEnabled passes the enabled flag to whichever views already exist.
 */
package es.norverex.android.modules.filters.filters;

import android.content.Context;
import android.location.Location;
import android.view.View;

import es.norverex.android.R;
import es.norverex.android.modules.filters.views.contents.AvailabilityContent;
import es.norverex.android.modules.filters.views.descriptions.DefaultDescription;
import es.norverex.android.modules.filters.views.titles.DefaultTitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AvailabilityFilter extends FilterAbs<AvailabilityFilter> {

    /**
     * Mutable list holding all three enum values, used whenever defaults are requested or nothing
     * has been saved yet.
     */
    private List<Value> _defaultValues;
    /**
     * Stays null until save runs with a content view or overwrite copies one in; null means the
     * defaults apply.
     */
    private List<Value> _storedValues;
    private boolean _enabled;
    private DefaultTitle _title;
    private DefaultDescription _description;
    private AvailabilityContent _content;

    public AvailabilityFilter(Behaviour behaviour) {
        super(behaviour);

        _defaultValues = new ArrayList<>(Arrays.asList(Value.values()));
        _storedValues = null;
        _enabled = true;
        _title = null;
        _description = null;
        _content = null;
    }

    public List<Value> getStoredValues() {
        return _storedValues;
    }

    //region Filter

    @Override
    public void setEnabled(boolean enabled) {
        _enabled = enabled;

        if (_title != null)
            _title.setEnabled(_enabled);

        if (_description != null)
            _description.setEnabled(_enabled);

        if (_content != null)
            _content.setEnabled(_enabled);
    }

    @Override
    protected View createTitleView(Context context) {
        if (_title == null) {
            _title = new DefaultTitle(context);
            _title.setText(R.string.filter_section_availability);
        }

        return _title;
    }

    @Override
    protected View createContentView(Context context) {
        // Calling reset(false) after creation makes a new or reused content view show the current
        // stored or default selection.
        if (_content == null)
            _content = new AvailabilityContent(context);

        reset(false);
        return _content;
    }

    @Override
    protected View createDescriptionView(Context context) {
        if (_description == null) {
            _description = new DefaultDescription(context);
            _description.setText("");
        }

        return _description;
    }

    @Override
    public void overwrite(AvailabilityFilter filter, Behaviour behaviour) {
        // Assigns the other filter's list object itself, so both filters then refer to the same
        // stored list.
        _storedValues = filter.getStoredValues();
        reset(false);
    }

    @Override
    public void reset(boolean defaultValues) {
        if (_content != null) {
            // Example: after saving only WITH_STOCK, reset(false) checks just that box, while
            // reset(true) checks all three again.
            List<Value> currentValues = _storedValues == null ? _defaultValues : _storedValues;
            _content.setSelectedValues(defaultValues ? _defaultValues : currentValues);
        }
    }

    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void save() {
        // Without a content view there is nothing to read, so the stored values stay unchanged.
        if (_content != null)
            _storedValues = _content.getSelectedValues();
    }

    @Override
    public Type getType() {
        return Type.AVAILABILITY;
    }

    //endregion Filter

    public enum Value {
        /**
         * Each value pairs its string form with the id of the checkbox that represents it.
         */
        WITH_STOCK("WITH_STOCK", R.id.with_stock),
        NO_STOCK("NO_STOCK", R.id.no_stock),
        UNKNOWN("UNKNOWN", R.id.unknown);

        private final String value;
        private final int checkboxId;

        Value(String value, int checkboxId) {
            this.value = value;
            this.checkboxId = checkboxId;
        }

        public String getStringValue() {
            return value;
        }

        public int getCheckboxId() {
            return checkboxId;
        }

        /**
         * Returns null both for null input and for a string that matches no value's string form.
         */
        public static Value getEnum(String value) {
            if (value == null)
                return null;

            for(Value v : values())
                if(v.getStringValue().equals(value))
                    return v;

            return null;
        }

        /**
         * An id of -1 gives null, the three checkbox ids give their values, and any other id
         * throws.
         */
        public static Value getEnum(int checkboxId) {
            if (checkboxId == -1)
                return null;
            if (checkboxId == R.id.no_stock)
                return NO_STOCK;
            else if (checkboxId == R.id.unknown)
                return UNKNOWN;
            else if (checkboxId == R.id.with_stock)
                return WITH_STOCK;

            throw new IllegalArgumentException("No exist any Value for this checkbox id resource");
        }
    }
}
