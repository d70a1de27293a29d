/*
 * Size filter whose value is picked in SizeListActivity rather than in its own view: a click on
 * the TextWithValueContent row launches that activity with the search token and filter group. The
 * chosen size is pushed back through setSelectedValue into a working value, which save commits to
 * the stored value and reset restores from it. The title is hidden and empty, and the description
 * is empty. Views are created lazily, reused, and refreshed only when they exist.
 */
package es.norverex.android.modules.filters.filters;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.Toast;

import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.modules.filters.ui.SizeListActivity;
import es.norverex.android.modules.filters.views.contents.TextWithValueContent;
import es.norverex.android.modules.filters.views.descriptions.DefaultDescription;
import es.norverex.android.modules.filters.views.titles.DefaultTitle;

public class SizeFilter extends FilterAbs<SizeFilter> implements TextWithValueContent.OnTextValueClickListener {

    /**
     * Both are needed to open the size list; if either is null a click only shows an error toast.
     */
    private Integer _searchToken;
    private OnairConstants.FilterGroup _filterGroup;
    /**
     * Never assigned after construction, so it stays null and reset(true) clears the selection.
     */
    private String _defaultValue;
    private String _storedValue;
    /**
     * Working selection, kept apart from the committed _storedValue until save.
     */
    private String _selectedValue;
    private boolean _enabled;
    private DefaultTitle _title;
    private DefaultDescription _description;
    private TextWithValueContent _content;

    public SizeFilter(Filter.Behaviour behaviour, Integer searchToken, OnairConstants.FilterGroup filterGroup) {
        super(behaviour);
        _searchToken = searchToken;
        _filterGroup = filterGroup;
        _defaultValue = null;
        _storedValue = null;
        _selectedValue = null;
        _enabled = true;
        _title = null;
        _description = null;
        _content = null;
    }

    public String getStoredValue() {
        return _storedValue;
    }

    public String getSelectedValue() {
        return _selectedValue;
    }

    /**
     * Entry point for a size chosen elsewhere; the text shown changes only if the content view
     * exists.
     */
    public void setSelectedValue(String value) {
        _selectedValue = value;
        if (_content != null) {
            _content.setSelectedValue(value);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        _enabled = enabled;
        if (_title != null) {
            _title.setEnabled(_enabled);
        }
        if (_description != null) {
            _description.setEnabled(_enabled);
        }
        if (_content != null) {
            _content.setEnabled(_enabled);
        }
    }

    @Override
    protected View createTitleView(Context context) {
        if (_title == null) {
            _title = new DefaultTitle(context);
            _title.setTextVisibility(View.GONE);
            _title.setText("");
        }
        return _title;
    }

    @Override
    protected View createContentView(Context context) {
        if (_content == null) {
            _content = new TextWithValueContent(context, R.string.filter_size);
            _content.setOnTextValueClickListener(this);
        }
        // Each time the row is handed out it shows the stored value again, dropping any selection
        // that was not saved.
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
    public void overwrite(SizeFilter originalFilter, Filter.Behaviour behaviour) {
        _storedValue = originalFilter.getStoredValue();
        reset(false);
    }

    @Override
    public void reset(boolean useDefaultValue) {
        // El valor seleccionado por defecto es el almacenado al pintar
        // o en caso de ser nulo debe ser el valor por defecto
        final String selectedValue = (_storedValue == null ? _defaultValue : _storedValue);
        // Set even with no content view, so a later save commits it; stored "M" gives "M" for
        // reset(false) and null for reset(true).
        _selectedValue = useDefaultValue ? _defaultValue : selectedValue;
        // Actualizamos la vista
        if (_content != null) {
            // Repeats the assignment above and also refreshes the text in the row.
            setSelectedValue(useDefaultValue ? _defaultValue : selectedValue);
        }
    }

    @Override
    public void save() {
        // Commits the working value directly, so it works with or without a content view.
        _storedValue = _selectedValue;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public Filter.Type getType() {
        return Filter.Type.SIZE;
    }

    /**
     * Launches the size list with the token and group so the chosen size can come back through
     * setSelectedValue.
     */
    @Override
    public void onTextValueClick(Context context, View v) {
        if ((_searchToken != null) && (_filterGroup != null)) {
            context.startActivity(SizeListActivity.newIntentInstance(context, _searchToken, _filterGroup));
        } else {
            Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
        }
    }
}
