/*
 * Filter section for a single brand, shown as a text row whose tap opens the brand list screen for
 * the current search token and filter group. The chosen brand is a string held as the selected
 * value; save copies it to the stored value, and reset puts back either the stored value or the
 * default, which is null. setSelectedValue keeps the field and the content view in step. Creating
 * the content view runs reset, so a selection that was never saved is replaced at that point.
 */
package es.norverex.android.modules.filters.filters;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.Toast;

import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.modules.filters.ui.BrandListActivity;
import es.norverex.android.modules.filters.views.contents.TextWithValueContent;
import es.norverex.android.modules.filters.views.descriptions.DefaultDescription;
import es.norverex.android.modules.filters.views.titles.DefaultTitle;

public class BrandsFilter extends FilterAbs<BrandsFilter> implements TextWithValueContent.OnTextValueClickListener {

    private Integer _searchToken;
    private OnairConstants.FilterGroup _filterGroup;
    /**
     * Always null here, so a default reset shows no brand selected.
     */
    private String _defaultValue;
    private String _storedValue;
    private String _selectedValue;
    private boolean _enabled;
    private DefaultTitle _title;
    private DefaultDescription _description;
    private TextWithValueContent _content;

    public BrandsFilter(Behaviour behaviour, Integer searchToken, OnairConstants.FilterGroup filterGroup) {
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

    public void setSelectedValue(String value) {
        // Only the field changes while no content view exists, and createContentView's
        // reset(false) later replaces it with the stored value.
        _selectedValue = value;
        if (_content != null)
            _content.setSelectedValue(_selectedValue);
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
            // The title text is hidden and left empty, so only the content row's own label shows.
            _title.setTextVisibility(View.GONE);
            _title.setText("");
        }

        return _title;
    }

    @Override
    protected View createContentView(Context context) {
        if (_content == null) {
            // The content row is labelled with the brand string resource, and this filter handles
            // taps on it.
            _content = new TextWithValueContent(context, R.string.filter_brand);
            _content.setOnTextValueClickListener(this);
        }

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
    public void overwrite(BrandsFilter filter, FilterAbs.Behaviour behaviour) {
        _storedValue = filter.getStoredValue();
        reset(false);
    }

    @Override
    public void reset(boolean defaultValue) {
        if (_content != null) {
            // Because the default is null, both branches give the same result here: a stored "X"
            // is shown as "X", and nothing stored shows no brand.
            String currentValue = _storedValue == null ? _defaultValue : _storedValue;
            // Going through setSelectedValue updates both the field and the on-screen value.
            setSelectedValue(defaultValue ? _defaultValue : currentValue);
        }
    }

    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void save() {
        // Works even before a content view exists, since it only copies the field.
        _storedValue = _selectedValue;
    }

    @Override
    public Type getType() {
        return Type.BRAND;
    }

    //endregion Filter

    //region OnTextValueClickListener

    @Override
    public void onTextValueClick(Context context, View view) {
        // The list screen needs both the token and the group; when either is missing a generic
        // error toast is shown.
        if (_searchToken != null && _filterGroup != null)
            context.startActivity(BrandListActivity.newIntentInstance(context, _searchToken, _filterGroup));
        else
            Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
    }

    //endregion OnTextValueClick
}
