/*
 * Holds one drawer row's data: the menu label, the title shown in the action bar when it is
 * selected, normal and selected icon resource ids, and an optional counter text with its
 * visibility.
 */
package es.norverex.android.ui.navdrawers;

/*****************************************************************************/
/* Drawer item  */
/*****************************************************************************/
public class NavDrawerItem {

    private String _menuTitle;
    private String _actionBarTitle = "";
    private int _icon;
    private int _selectedIcon;
    private String _count = "0";

    private boolean _isCounterVisible = false;

    /**
     * Creates an item whose counter is hidden and has empty text.
     */
    public NavDrawerItem(String menuTitle, String actionBarTitle, int icon, int selectedIcon) {
        this(menuTitle, actionBarTitle, icon, selectedIcon, false, "");
    }

    /**
     * Both constructors end here and set every field, replacing the initial values declared above.
     */
    public NavDrawerItem(String menuTitle, String actionBarTitle, int icon, int selectedIcon, boolean isCounterVisible, String count) {
        _menuTitle = menuTitle;
        _actionBarTitle = actionBarTitle;
        _icon = icon;
        _selectedIcon = selectedIcon;
        _isCounterVisible = isCounterVisible;
        _count = count;
    }

    public int getIcon() {
        return _icon;
    }

    public int getSelectedIcon() {
        return _selectedIcon;
    }

    public String getCount() {
        return _count;
    }

    /**
     * Read by the list adapter to show or hide the counter view.
     */
    public boolean getCounterVisibility() {
        return _isCounterVisible;
    }

    public void setIcon(int icon) {
        _icon = icon;
    }

    public void setSelectedIcon(int selectedIcon) {
        _selectedIcon = selectedIcon;
    }

    public void setCount(String count) {
        _count = count;
    }

    public void setCounterVisibility(boolean isCounterVisible) {
        _isCounterVisible = isCounterVisible;
    }

    public String getActionBarTitle() {
        return _actionBarTitle;
    }

    public void setActionBarTitle(String actionBarTitle) {
        _actionBarTitle = actionBarTitle;
    }

    public String getMenuTitle() {
        return _menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        _menuTitle = menuTitle;
    }

}
