/*
 * Server response holding the list of navigation drawer items, together with the inherited status
 * fields.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.dalnedor.otf.core.model.CustomDrawerItem;

public class GetNavigationMenuItemsResult extends CommonResult {

    /**
     * No default, so it is null when menuItems is absent.
     */
    @Expose
    @SerializedName("menuItems")
    private List<CustomDrawerItem> MenuItemsList;

    public List<CustomDrawerItem> getMenuItemsList() {
        return MenuItemsList;
    }

    public void setMenuItemsList(List<CustomDrawerItem> menuItemsList) {
        MenuItemsList = menuItemsList;
    }

    @Override
    public String toString() {
        // Includes the inherited success, errDescription and errorCode.
        return "GetNavigationMenuItemsResult{" +
                "MenuItemsList=" + MenuItemsList +
                ", success=" + success +
                ", errDescription='" + errDescription + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
