/*
 * Describes one entry of a menu list. Part of its data is read from JSON (id, titles, icon URL,
 * badge, active flag, controller names, custom id, params), and part is set only by code (a
 * drawable resource id, a color string, an offline-view flag and a checked flag), since those
 * fields carry no @Expose. Both constructors fill every field, so no string starts out null. Most
 * fields are package-private, so other classes in this package can write them directly and bypass
 * the setters.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/*Пункт главного holder-списка*/
public class CustomDrawerItem {
    @Expose @SerializedName("id")
    int id;
    /**
     * Despite its name, it holds the JSON key android_controller_class_name, which is separate
     * from controllerClassName read into nameController.
     */
    @Expose @SerializedName("android_controller_class_name")
    String textId;
    /**
     * Not exposed, so it is set only in code. It is -1 when unset.
     */
    int drawableResourceId;
    @Expose @SerializedName("imgUrl")
    String urlImageIcon;
    @Expose @SerializedName("name")
    String textTitle;
    @Expose @SerializedName("badge")
    String textBadge;
    /**
     * The next three fields are not exposed, so Gson neither reads nor writes them and only code
     * sets them.
     */
    String hexColorViewPoint;
    boolean isVisibleOfflineView;
    boolean isChecked;
    /**
     * Unlike the fields around it, this one is private, so it can only be reached through isActive
     * and setActive.
     */
    @Expose @SerializedName("isActive")
    private boolean isActive;
    @Expose @SerializedName("controllerClassName")
    String nameController;
    /**
     * Read from the JSON key customID, with a capital ID.
     */
    @Expose @SerializedName("customID")
    int customId;
    /**
     * Kept as one raw string, and nothing in this class parses it.
     */
    @Expose @SerializedName("params")
    String params;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTextId() {
        return textId;
    }

    public void setTextId(String textId) {
        this.textId = textId;
    }

    public int getDrawableResourceId() {
        return drawableResourceId;
    }

    public void setDrawableResourceId(int drawableResourceId) {
        this.drawableResourceId = drawableResourceId;
    }

    public String getUrlImageIcon() {
        return urlImageIcon;
    }

    public void setUrlImageIcon(String urlImageIcon) {
        this.urlImageIcon = urlImageIcon;
    }

    public String getTextTitle() {
        return textTitle;
    }

    public void setTextTitle(String textTitle) {
        this.textTitle = textTitle;
    }

    public String getTextBadge() {
        return textBadge;
    }

    public void setTextBadge(String textBadge) {
        this.textBadge = textBadge;
    }

    public boolean isVisibleOfflineView() {
        return isVisibleOfflineView;
    }

    public void setVisibleOfflineView(boolean visibleOfflineView) {
        isVisibleOfflineView = visibleOfflineView;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        this.isActive = active;
    }

    public String getHexColorViewPoint() {
        return hexColorViewPoint;
    }

    public void setHexColorViewPoint(String hexColorViewPoint) {
        this.hexColorViewPoint = hexColorViewPoint;
    }

    public String getNameController() {
        return nameController;
    }

    public void setNameController(String nameController) {
        this.nameController = nameController;
    }

    public int getCustomId() {
        return customId;
    }

    public void setCustomId(int customId) {
        this.customId = customId;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * Marks ints unset with -1, strings with empty text and flags with false, so readers can test
     * these values without null checks.
     */
    public CustomDrawerItem() {
        this.id = -1;
        this.drawableResourceId = -1;
        this.textId = "";
        this.urlImageIcon = "";
        this.textTitle = "";
        this.textBadge = "";
        this.isVisibleOfflineView = false;
        this.isChecked = false;
        this.isActive = false;
        this.hexColorViewPoint = "";
        this.nameController = "";
        this.customId = -1;
        this.params = "";
    }

    /**
     * Takes ten values, but hexColorViewPoint, nameController and params are not among them and
     * are always set to empty strings here.
     */
    public CustomDrawerItem(int id, String textId, int drawableResourceId, String urlImageIcon, String textTitle, String textBadge, boolean isVisibleOfflineView, boolean isChecked, boolean isActive, int customId) {
        this.id = id;
        this.textId = textId;
        this.drawableResourceId = drawableResourceId;
        this.urlImageIcon = urlImageIcon;
        this.textTitle = textTitle;
        this.textBadge = textBadge;
        this.isVisibleOfflineView = isVisibleOfflineView;
        this.isChecked = isChecked;
        this.isActive = isActive;
        this.hexColorViewPoint = "";
        this.nameController = "";
        this.customId = customId;
        this.params = "";
    }

    @Override
    public String toString() {
        // Prints params without surrounding quotes, unlike the other string fields.
        return "CustomDrawerItem{" +
                "id=" + id +
                ", drawableResourceId=" + drawableResourceId +
                ", textId='" + textId + '\'' +
                ", urlImageIcon='" + urlImageIcon + '\'' +
                ", textTitle='" + textTitle + '\'' +
                ", textBadge='" + textBadge + '\'' +
                ", hexColorViewPoint='" + hexColorViewPoint + '\'' +
                ", isVisibleOfflineView=" + isVisibleOfflineView +
                ", isChecked=" + isChecked +
                ", isActive=" + isActive +
                ", nameController='" + nameController + '\'' +
                ", customId=" + customId +
                ", params=" + params +
                '}';
    }
}
