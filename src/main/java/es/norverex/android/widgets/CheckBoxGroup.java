package es.norverex.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that keeps track of its checkbox children and reports changes of their checked state
 * to a single listener.
 */
public class CheckBoxGroup extends LinearLayout implements CheckBox.OnCheckedChangeListener,
												   ViewGroup.OnHierarchyChangeListener {

    /**
     * Interface definition for a callback to be invoked when a
     * checkbox in this group changes its checked state.
     */
    public interface OnCheckedChangeListener {
        /**
         * Called when a checkbox of the group has changed its checked state.
         *
         * @param group the group in which the checkbox has changed
         * @param buttonView the button view whose state has changed
         * @param isChecked true, if checked, false otherwise
         */
        void onCheckedChanged(CheckBoxGroup group, CompoundButton buttonView,
                              boolean isChecked);
    }

    private OnCheckedChangeListener _listener;

    /**
     * Only direct CheckBox children are kept, in the order they were added. Checkboxes nested
     * inside other layouts are not tracked.
     */
    private List<CheckBox> _checkBoxes;

    public CheckBoxGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public CheckBoxGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CheckBoxGroup(Context context) {
        super(context);

        init();
    }

    private void init() {
        _checkBoxes = new ArrayList<CheckBox>();
        // This listener is what fills _checkBoxes, including children inflated from XML after
        // construction. Any later setOnHierarchyChangeListener call on this group stops the
        // tracking.
        setOnHierarchyChangeListener(this);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        _listener = listener;
    }

    /**
     * Returns the live list rather than a copy, so changing it changes what the group tracks.
     */
    public List<CheckBox> getCheckBoxes() {
        return _checkBoxes;
    }

    /**
     * Checks every tracked checkbox whose id equals the given one and leaves the others as they
     * are. If no id matches, nothing changes. The group listener fires only for boxes whose state
     * actually changes.
     */
    public void check(int id) {
        for (CheckBox checkBox : _checkBoxes) {
            if (checkBox.getId() == id) {
                checkBox.setChecked(true);
            }
        }
    }

    /**
     * The group listener is called once for each box that was checked; boxes already unchecked
     * produce no callback.
     */
    public void clearChecks() {
        for (CheckBox checkBox : _checkBoxes) {
            checkBox.setChecked(false);
        }
    }

    public int getCheckedSize() {
		int size = 0;

        for (CheckBox checkBox : _checkBoxes) {
            if (checkBox.isChecked()) {
                size++;
            }
        }

		return size;
    }

    /**
     * Ids come back in the order the children were added; an empty list means nothing is checked.
     */
    public List<Integer> getCheckedIds() {
		List<Integer> checkedIds = new ArrayList<Integer>();

        for (CheckBox checkBox : _checkBoxes) {
            if (checkBox.isChecked()) {
                checkedIds.add(checkBox.getId());
            }
        }

		return checkedIds;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With no listener set, changes are silently dropped.
        if (_listener != null) {
            _listener.onCheckedChanged(this, buttonView, isChecked);
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // checking just in case this listener ends up being reused for other purposes
        if (parent == this && child instanceof CheckBox) {
            if (child.getId() == View.NO_ID) {
                // Gives the box an id so that check(id) and getCheckedIds() can refer to it.
                child.setId(child.hashCode());
            }

            CheckBox checkBox = (CheckBox)child;
            // This replaces any listener already on the checkbox, so its changes reach outside
            // code only through the group listener.
            checkBox.setOnCheckedChangeListener(this);

            _checkBoxes.add(checkBox);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // checking just in case this listener ends up being reused for other purposes
        if (parent == this && child instanceof CheckBox) {
            ((CheckBox)child).setOnCheckedChangeListener(null);
            _checkBoxes.remove(child);
        }
    }
}
