/*
 * Sort-order filter for shops with three choices, each linked to a string value and a radio button
 * id. The content view holds the current pick. save moves it into the stored value, overwrite
 * copies another filter's stored value, and reset shows the stored choice, or MODEL_DESC when
 * nothing is stored or a default reset is requested.
 */
package es.norverex.android.modules.filters.filters;

import android.content.Context;
import android.location.Location;
import android.view.View;

import es.norverex.android.R;
import es.norverex.android.modules.filters.views.contents.OrderForShopsContent;
import es.norverex.android.modules.filters.views.descriptions.DefaultDescription;
import es.norverex.android.modules.filters.views.titles.DefaultTitle;

public class OrderForShopsFilter extends FilterAbs<OrderForShopsFilter> {

    /**
     * Each constant joins a string value to a radio button id, and getEnum maps either key back to
     * its constant.
     */
    public enum Value {
        CLOSEST("CLOSEST", R.id.closest),
        MODEL_ASC("ASCENDENT", R.id.model_asc),
        MODEL_DESC("DECENDENT", R.id.model_desc);

        private final String value;
        private final int radioButtonId;
        Value(String value, int radioButtonId) { this.value = value; this.radioButtonId = radioButtonId; }

        public String getStringValue() {
            return value;
        }

        public int getRadioButtonId() {
            return radioButtonId;
        }

        /**
         * Checks the constants one by one; a null or unmatched string returns null instead of
         * throwing.
         */
        public static Value getEnum(String value) {
            if (value == null) {
                return null;
            }

            for (Value v : values()) {
                if (v.getStringValue().equals(value)) {
                    return v;
                }
            }

            return null;
        }

        public static Value getEnum(int radioButtonId) {
            // -1 stands for no checked radio button and gives null; an id that is neither -1 nor
            // one of the three listed throws IllegalArgumentException.
            if (radioButtonId == -1) {
                return null;
            }

            switch (radioButtonId) {
                case R.id.closest:
                    return CLOSEST;
                case R.id.model_asc:
                    return MODEL_ASC;
                case R.id.model_desc:
                    return MODEL_DESC;
                default:
                    throw new IllegalArgumentException("No exist any Value for this radio button id resource");
            }
        }
    }

    private OrderForShopsFilter.Value _defaultValue;
    /**
     * Null until save or overwrite; reset reads null as nothing stored and shows the default.
     */
    private OrderForShopsFilter.Value _storedValue;

    private boolean _enabled;
    private DefaultTitle _title;
    private DefaultDescription _description;
    private OrderForShopsContent _content;

    public OrderForShopsFilter(Behaviour behaviour) {
        super(behaviour);

        // The default is MODEL_DESC, not CLOSEST, so a filter with nothing stored opens with
        // MODEL_DESC selected.
        _defaultValue = Value.MODEL_DESC;
        _storedValue = null;

        _enabled = true;
        _title = null;
        _description = null;
        _content = null;
    }

    public Value getStoredValue() {
        return _storedValue;
    }

    @Override
    public void overwrite(OrderForShopsFilter from, Behaviour behaviour) {
        // Copies the other filter's choice for any behaviour, BLOCK included; the enabled state is
        // left as it was.
        _storedValue = from.getStoredValue();
        reset(false);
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
    public View createTitleView(Context context) {
        if (_title == null) {
            _title = new DefaultTitle(context);
            _title.setText(R.string.filter_section_order_by);
        }
        return _title;
    }

    @Override
    public View createContentView(Context context) {
        if (_content == null) {
            _content = new OrderForShopsContent(context);
        }

        // Runs every time the view is requested, so a reused view is reset to the stored choice
        // and any unsaved pick is dropped.
        reset(false);

        return _content;
    }

    @Override
    public View createDescriptionView(Context context) {
        if (_description == null) {
            _description = new DefaultDescription(context);
            _description.setText("");
        }
        return _description;
    }

    @Override
    public void onLocationChanged(Location newLocation) { }

    @Override
    public void reset(boolean resettingToDefault) {
        if (_content != null) {
            // Example: with MODEL_ASC stored, reset(false) selects MODEL_ASC and reset(true)
            // selects MODEL_DESC.
            Value value = _storedValue == null ? _defaultValue : _storedValue;
            if (resettingToDefault) {
                value = _defaultValue;
            }
            _content.setSelectedValue(value);
        }
    }

    @Override
    public void save() {
        // Skipped until the content view exists, so the stored value is kept rather than cleared.
        if (_content != null) {
            _storedValue = _content.getSelectedValue();
        }
    }

    @Override
    public Type getType() {
        return Type.ORDER_FOR_SHOPS;
    }
}
