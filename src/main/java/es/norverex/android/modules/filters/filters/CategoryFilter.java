/*
 * Filter section for a category plus an optional subcategory, kept together in a CategoryValue and
 * shown as one text row that opens the category list screen when tapped. It keeps separate
 * default, stored and selected CategoryValue objects. overwrite, reset and save build new
 * CategoryValue objects when moving a value between them, so later edits to the selected value do
 * not change the stored one until save. setSelectedValue shows nothing when every part of the
 * value is null, and otherwise shows the names of the parts that are present.
 */
package es.norverex.android.modules.filters.filters;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.Toast;

import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.domain.Category;
import es.norverex.android.domain.SubCategory;
import es.norverex.android.modules.filters.CategoryValue;
import es.norverex.android.modules.filters.ui.CategoryListActivity;
import es.norverex.android.modules.filters.views.contents.TextWithValueContent;
import es.norverex.android.modules.filters.views.descriptions.DefaultDescription;
import es.norverex.android.modules.filters.views.titles.DefaultTitle;

public class CategoryFilter extends FilterAbs<CategoryFilter> implements TextWithValueContent.OnTextValueClickListener {

    private Integer _searchToken;
    private OnairConstants.FilterGroup _filterGroup;
    private CategoryValue _defaultValue;
    private CategoryValue _storedValue;
    private CategoryValue _selectedValue;
    private boolean _enabled;
    private DefaultTitle _title;
    private DefaultDescription _description;
    private TextWithValueContent _content;

    public CategoryFilter(Behaviour behaviour, Integer searchToken, OnairConstants.FilterGroup filterGroup) {
        super(behaviour);
        _searchToken = searchToken;
        _filterGroup = filterGroup;
        // All three start as separate empty CategoryValue objects, so reset, setSelectedValue and
        // isAllNull never receive null here.
        _defaultValue = new CategoryValue();
        _storedValue = new CategoryValue();
        _selectedValue = new CategoryValue();
        _enabled = true;
        _title = null;
        _description = null;
        _content = null;
    }

    public CategoryValue getStoredValue() {
        return _storedValue;
    }

    public CategoryValue getSelectedValue() {
        return _selectedValue;
    }

    public void setSelectedValue(CategoryValue value) {
        _selectedValue = value;
        if (_content != null) {
            String category = null;
            String subCategory = null;
            // An all-null value clears the row; otherwise it is passed the category and
            // subcategory names, either of which may be null.
            if (_selectedValue.isAllNull())
                _content.setSelectedValue(null);
            else {
                category = _selectedValue.getCategory() == null ? null : _selectedValue.getCategory().getName();
                subCategory = _selectedValue.getSubCategory() == null ? null : _selectedValue.getSubCategory().getName();
                _content.setSelectedValue(category, subCategory);
            }
        }
    }

    public void setSelectedCategoryValue(Category categorySelected) {
        // Changes the selected value object in place and then refreshes the row; reset and the
        // constructor give it its own object, so the stored value is not touched.
        _selectedValue.setCategory(categorySelected);
        setSelectedValue(_selectedValue);
    }

    /**
     * Same as the category setter, but for the subcategory part of the selected value.
     */
    public void setSelectedSubCategoryValue(SubCategory subCategorySelected) {
        _selectedValue.setSubCategory(subCategorySelected);
        setSelectedValue(_selectedValue);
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
            // The title text is hidden and left empty, so only the content row's label shows.
            _title.setTextVisibility(View.GONE);
            _title.setText("");
        }

        return _title;
    }

    @Override
    protected View createContentView(Context context) {
        if (_content == null) {
            // The content row is labelled with the category string resource, and this filter
            // handles taps on it.
            _content = new TextWithValueContent(context, R.string.filter_category);
            _content.setOnTextValueClickListener(this);
        }

        // Running reset after creation fills a new or reused content view with the stored or
        // default selection.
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
    public void overwrite(CategoryFilter filter, Behaviour behaviour) {
        // Builds a new CategoryValue from the other filter's stored value instead of keeping the
        // other filter's object.
        _storedValue = new CategoryValue(filter.getStoredValue());
        reset(false);
    }

    @Override
    public void reset(boolean defaultValue) {
        if (_content != null) {
            // A stored value with every part null counts as nothing stored, so the default is
            // used; either way a new CategoryValue is passed on, keeping selected and stored
            // separate.
            CategoryValue currentValue = _storedValue.isAllNull() ? _defaultValue : _storedValue;
            setSelectedValue(defaultValue ? new CategoryValue(_defaultValue) : new CategoryValue(currentValue));
        }
    }

    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void save() {
        // A new CategoryValue is built so later in-place changes to the selected value do not
        // alter what was saved.
        _storedValue = new CategoryValue(_selectedValue);
    }

    @Override
    public Type getType() {
        return Type.CATEGORY;
    }

    //endregion Filter

    //region OnTextValueClickListener

    @Override
    public void onTextValueClick(Context context, View view) {
        // The category screen needs both the token and the group; when either is missing a generic
        // error toast is shown.
        if (_searchToken != null && _filterGroup != null)
            context.startActivity(CategoryListActivity.newIntentInstance(context, _searchToken, _filterGroup));
        else
            Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();

    }

    //endregion OnTextValueClick
}
