/*
 * Distance filter whose title carries an on/off check and whose content carries a seek bar for the
 * radius. The seek bar is usable only while the filter is enabled, the title is checked and a
 * location is known; onLocationChanged and onCheckedChanged both apply this rule. save records the
 * slider distance, the last location and the checked state. reset puts the stored value, or the
 * default distance, back into the views.
 */
package es.norverex.android.modules.filters.filters;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.modules.filters.NearMeValue;
import es.norverex.android.modules.filters.views.contents.NearMeContent;
import es.norverex.android.modules.filters.views.descriptions.DefaultDescription;
import es.norverex.android.modules.filters.views.titles.NearMeTitle;

public class NearMeFilter extends FilterAbs<NearMeFilter> implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    private NearMeValue _defaultValue;
    private NearMeValue _storedValue;
    /**
     * Last location received; it is null until onLocationChanged supplies one, and save writes it
     * into the stored value.
     */
    private Location _location;

    private boolean _enabled;
    private NearMeTitle _title;
    private DefaultDescription _description;
    private NearMeContent _content;

    public NearMeFilter(Behaviour behaviour) {
        super(behaviour);

        _defaultValue = new NearMeValue(OnairConstants.FILTER_NEAR_ME_DISTANCE, null);
        _storedValue = null;

        _enabled = true;
        _title = null;
        _description = null;
        _content = null;
    }

    public NearMeValue getStoredValue() {
        return _storedValue;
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
            _title = new NearMeTitle(context);
            _title.updateTitle(_defaultValue.getDistance());
            _title.setOnCheckedChangeListener(this);
        }
        return _title;
    }

    @Override
    protected View createContentView(Context context) {
        if (_content == null) {
            _content = new NearMeContent(context, _defaultValue.getDistance());
            _content.setOnSeekBarChangeListener(this);
            // Starts disabled because no location or check state has been applied to the new view
            // yet.
            _content.setEnabled(false);
        }

        reset(false);

        return _content;
    }

    @Override
    protected View createDescriptionView(Context context) {
        if (_description == null) {
            _description = new DefaultDescription(context);
            _description.setText(R.string.filter_description_near_me);
        }
        return _description;
    }

    @Override
    public void overwrite(NearMeFilter from, Behaviour behaviour) {
        // Takes the other filter's stored object as is, so both filters refer to the same
        // NearMeValue; the behaviour argument is not used.
        _storedValue = from.getStoredValue();
        reset(false);
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        _location = newLocation;

        // Nothing changes while the filter is disabled or before both views exist. Otherwise a
        // null location hides and disables the seek bar, and a known location shows it but enables
        // it only if the title is checked.
        if (_enabled && _content != null && _title != null) {
            _content.setSeekBarVisible(_location != null);
            _content.setEnabled(_location != null && _title.isChecked());
        }
    }

    @Override
    public void reset(boolean resettingToDefault) {
        if (_content != null) {
            // With nothing saved, the default distance is shown and the check follows the default
            // value's enabled flag; resettingToDefault ignores any saved value.
            NearMeValue value = _storedValue == null ? _defaultValue : _storedValue;
            if (resettingToDefault) {
                value = _defaultValue;
            }
            _content.setSelectedValue(value.getDistance());
            _title.setChecked(value.isEnabled());
        }
    }

    @Override
    public void save() {
        if (_content != null) {
            // Builds a fresh value on each save from the slider and the current location, which
            // may still be null.
            _storedValue = new NearMeValue(_content.getSelectedValue(), _location);
            _storedValue.setEnabled(_title != null && _title.isChecked());
        }
    }

    @Override
    public Type getType() {
        return Type.NEAR_ME;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so the title's distance text follows the slider whatever moved
        // it.
        _title.updateTitle(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With no content view there is nothing to enable or disable.
        if (_content == null) {
            return;
        }
        if (!_enabled || _title == null || !isChecked || _location == null) {
            _content.setEnabled(false);
        } else {
            _content.setEnabled(true);
        }
    }
}
