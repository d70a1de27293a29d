/*
 * Chain-and-shop filter that keeps three ChainValue objects: a default, a stored value, and the
 * selected value shown in a ChainContent view. Edits go into the selected value through
 * setSelectedChainValue or setSelectedShopValue. save copies the selection into the stored value,
 * and reset rebuilds the selection from the stored or default value. overwrite takes another
 * filter's stored value and, under BLOCK with a non-empty value, disables this filter. Clicking
 * the chain or shop text opens a list screen keyed by the search token and filter group.
 */
package es.norverex.android.modules.filters.filters;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.Toast;

import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.domain.Chain;
import es.norverex.android.domain.Shop;
import es.norverex.android.modules.filters.ChainValue;
import es.norverex.android.modules.filters.ui.ChainListActivity;
import es.norverex.android.modules.filters.ui.ShopListActivity;
import es.norverex.android.modules.filters.views.contents.ChainContent;
import es.norverex.android.modules.filters.views.descriptions.DefaultDescription;
import es.norverex.android.modules.filters.views.titles.DefaultTitle;

public class ChainsFilter extends FilterAbs<ChainsFilter> implements ChainContent.OnTextValueClickListener {

    private ChainValue _defaultValue;
    private ChainValue _storedValue;
    /**
     * Value currently shown and edited; the chain and shop setters change this object in place.
     */
    private ChainValue _selectedValue;
    /**
     * A list screen needs both the search token and the filter group; if either is null, a click
     * shows an error toast instead.
     */
    private Integer _searchToken;
    private OnairConstants.FilterGroup _filterGroup;

    private boolean _enabled;
    private boolean _shopVisible;
    private DefaultTitle _title;
    private DefaultDescription _description;
    private ChainContent _content;

    public ChainsFilter(Behaviour behaviour, Integer searchToken, OnairConstants.FilterGroup filterGroup, boolean shopVisible) {
        super(behaviour);

        _searchToken = searchToken;
        _filterGroup = filterGroup;

        _defaultValue = new ChainValue();
        _storedValue = new ChainValue();
        _selectedValue = new ChainValue();
        _shopVisible = shopVisible;

        _enabled = true;
        _title = null;
        _description = null;
        _content = null;
    }

    public ChainValue getStoredValue() {
        return _storedValue;
    }

    public ChainValue getSelectedValue() {
        return _selectedValue;
    }

    public void setDefaultValue(ChainValue value) {
        if (value == null) {
            throw new IllegalArgumentException("default value can't be null");
        }
        _defaultValue = value;
    }

    /**
     * Stores the value as given, then copies its chain and shop names into the content view if
     * that view exists. An all-null value clears both fields, and a value holding only a chain
     * leaves the shop name null.
     */
    public void setSelectedValue(ChainValue value) {
        _selectedValue = value;

        if (_content != null) {
            if (_selectedValue.isAllNull()) {
                _content.setSelectedValues(null, null);
                return;
            }

            String chainName = _selectedValue.getChain() == null ? null : _selectedValue.getChain().getName();
            String shopName = _selectedValue.getShop() == null ? null : _selectedValue.getShop().getName();
            _content.setSelectedValues(chainName, shopName);
        }
    }

    /**
     * Changes the current selection in place and calls setSelectedValue only to push the new names
     * to the view.
     */
    public void setSelectedChainValue(Chain chain) {
        _selectedValue.setChain(chain);
        setSelectedValue(_selectedValue);
    }

    public void setSelectedShopValue(Shop shop) {
        _selectedValue.setShop(shop);
        setSelectedValue(_selectedValue);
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
        if (_content == null)
        {
            _content = new ChainContent(context, R.string.filter_chain, R.string.filter_shop);
            _content.setOnTextValueClickListener(this);
        }

        // Seeds the selection from the stored value, or from the default when the stored one is
        // all null, before the enabled state and shop visibility are applied to a view that may be
        // reused.
        reset(false);

        _content.setEnabled(_enabled);
        _content.setShopVisibility(_shopVisible);
        setSelectedValue(_selectedValue);

        return _content;
    }

    @Override
    protected View createDescriptionView(Context context) {
        if (_description == null)
        {
            _description = new DefaultDescription(context);
            _description.setText("");
        }
        return _description;
    }

    @Override
    public void overwrite(ChainsFilter from, Behaviour behaviour) {
        // A new ChainValue is built here, so later setChain or setShop calls in this filter do not
        // touch the other filter's object.
        _storedValue = new ChainValue(from.getStoredValue());

        // Only BLOCK with a non-empty inherited value locks the filter. An inherited chain under
        // OVERWRITE leaves it enabled, and a later overwrite without a value enables it again.
        if (from.getStoredValue() != null && !from.getStoredValue().isAllNull() && behaviour == Behaviour.BLOCK) {
            setEnabled(false);
        } else {
            setEnabled(true);
        }

        reset(false);
    }

    @Override
    public void reset(boolean resettingToDefault) {
        if (_content != null) {
            // A filter locked by BLOCK keeps its inherited value through Reset.
            if (resettingToDefault && _enabled) {
                // A user reset on an enabled filter goes straight to the default and ignores any
                // stored value.
                setSelectedValue(new ChainValue(_defaultValue));
            } else {
                // Otherwise the stored value wins when it holds anything. Each branch hands
                // setSelectedValue a copy, so in-place edits to the selection never change the
                // default or stored objects.
                ChainValue defaultValue = _defaultValue;
                if (!_storedValue.isAllNull()) {
                    defaultValue = _storedValue;
                }
                setSelectedValue(new ChainValue(defaultValue));
            }
        }
    }

    @Override
    public void save() {
        // Takes a snapshot, so later in-place edits to the selection do not alter what was saved.
        _storedValue = new ChainValue(_selectedValue);
    }

    @Override
    public Type getType() {
        return Type.CHAIN;
    }

    @Override
    public void onLocationChanged(Location location) { }

    @Override
    public void onTextValueClick(Context context, View sender) {
        if (_searchToken == null || _filterGroup == null) {
            Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
        }
        else {
            Intent intent = null;
            if (sender.getId() == R.id.chain) {
                intent = ChainListActivity.newIntentInstance(context, _searchToken, _filterGroup);
            } else if (sender.getId() == R.id.shop && _selectedValue.getChain() != null) {
                intent = ShopListActivity.newIntentInstance(context, _searchToken, _selectedValue.getChain().getId(), _filterGroup);
            }

            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }
}
