/*
 * Single-choice filter over the Value options (all, novelties, sale), shown as radio buttons in a
 * ProductConditionContent view with an empty, hidden title. The stored value falls back to ALL in
 * reset, and save copies the checked option back from the view. Each time the content view is
 * handed out, the stored value is first overridden from the active tab index kept in
 * SharedPreferencesManager, so the tab the user is on decides the preselected option. Value maps
 * both ways between its string form, its radio button id and the enum constant.
 */
package es.norverex.android.modules.filters.filters;

import android.content.Context;
import android.location.Location;
import android.view.View;

import es.norverex.android.R;
import es.norverex.android.modules.filters.views.contents.ProductConditionContent;
import es.norverex.android.modules.filters.views.descriptions.DefaultDescription;
import es.norverex.android.modules.filters.views.titles.DefaultTitle;
import es.norverex.android.utilities.SharedPreferencesManager;

public class ProductConditionFilter extends FilterAbs<ProductConditionFilter> {

	/**
	 * Always ALL; used when nothing is stored and by reset(true).
	 */
	private Value _defaultValue;
	private Value _storedValue;
	private boolean _enabled;
	private DefaultTitle _title;
	private DefaultDescription _description;
	private ProductConditionContent _content;
	/**
	 * Last tab index read in createContentView; package-visible.
	 */
	int activeTab;

	public ProductConditionFilter(Filter.Behaviour behaviour) {
		super(behaviour);
		_defaultValue = Value.ALL;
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
	public void overwrite(ProductConditionFilter originalFilter, Filter.Behaviour behaviour) {
		_storedValue = originalFilter.getStoredValue();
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
			_title.setTextVisibility(View.GONE);
			_title.setText("");
		}
		return _title;
	}

	@Override
	public View createContentView(Context context) {
		if (_content == null) {
			_content = new ProductConditionContent(context);
		}
		// Runs on every content creation and replaces any value set earlier by overwrite or save,
		// but only for indices 0 to 2.
		activeTab = new SharedPreferencesManager(context).getActiveTab();
		// Tab 0 selects ALL, tab 1 SALE, tab 2 NOVELTIES; any other index leaves _storedValue as
		// it was.
		switch (activeTab) {
			case 0:
				_storedValue = Value.ALL;
				break;
			case 1:
				_storedValue = Value.SALE;
				break;
			case 2:
				_storedValue = Value.NOVELTIES;
				break;
		}
		// Redraws with the value just chosen from the tab, or the earlier stored value when the
		// index matched no case.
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
	public void reset(boolean useDefaultValue) {
		// El valor seleccionado por defecto es él almacenado al pintar
		// o en caso de ser nulo debe ser el valor por defecto
		final Value selectedValue = (_storedValue == null ? _defaultValue : _storedValue);
		// Actualizamos la vista
		if (_content != null) {
			// reset(true) always checks ALL; reset(false) checks the stored value, or ALL when
			// nothing is stored.
			_content.setSelectedValue(useDefaultValue ? _defaultValue : selectedValue);
		}
	}

	@Override
	public void save() {
		if (_content != null) {
			// Needs the content view; without it the stored value is kept.
			_storedValue = _content.getSelectedValue();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public Filter.Type getType() {
		return Filter.Type.PRODUCT_CONDITION;
	}

	/**
	 * Each option pairs the string form with the id of the radio button that shows it.
	 */
	public enum Value {

		ALL("ALL", R.id.all),
		NOVELTIES("NOVELTIES", R.id.novelties),
		SALE("SALE", R.id.sale);

		private final String value;
		private final int radioButtonId;

		Value(String value, int radioButtonId) {
			this.value = value;
			this.radioButtonId = radioButtonId;
		}

		public String getStringValue() {
			return value;
		}

		public int getRadioButtonId() {
			return radioButtonId;
		}

		/**
		 * Exact, case-sensitive match: "SALE" gives SALE, while "sale", an unknown string or null
		 * give null.
		 */
		public static Value getEnum(String value) {
			if (value == null) {
				return null;
			}
			for (Value valueItem : Value.values()) {
				if (valueItem.getStringValue().equals(value)) {
					return valueItem;
				}
			}
			return null;
		}

		public static Value getEnum(int radioButtonId) {
			switch (radioButtonId) {
				// -1 maps to null instead of throwing; any other id outside the three buttons
				// throws IllegalArgumentException.
				case -1:
					return null;
				case R.id.all:
					return ALL;
				case R.id.novelties:
					return NOVELTIES;
				case R.id.sale:
					return SALE;
				default:
					throw new IllegalArgumentException("No exist any Value for this radio button id resource");
			}
		}
	}
}
