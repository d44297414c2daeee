/*
 * Describes a group of modifiers as read from JSON: its name and description, whether the group is
 * required, whether prices are shown, a selection type code, and minimum and maximum counts. The
 * class only stores these values and has no logic of its own. Both constructors set every field,
 * and the no-arg one uses -1, empty strings, false and zero as unset values.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Данные - Группа модификаторов
 */
public class ModGroupItem {
    @Expose @SerializedName("id")
    private int id;
    @Expose @SerializedName("name")
    private String name;
    @Expose @SerializedName("description")
    private String description;
    /**
     * Read from the JSON key required, while the field and its getter use the isRequired form.
     */
    @Expose @SerializedName ("required")
    private boolean isRequired;
    @Expose @SerializedName("isDisplayPrice")
    private boolean isDisplayPrice;                 //Отображать ли цену модификаторов у пользователя
    /**
     * The shown code gives the codes no meaning; -1 from the no-arg constructor means no type was
     * set.
     */
    @Expose @SerializedName("selectType")
    private int selectionType;                       //Тип выбора модификаторов из списка
    /**
     * Neither the constructors nor the setters check that minCountMod is at most maxCountMod or
     * that either value is non-negative.
     */
    @Expose @SerializedName("min")
    private int minCountMod;                         //Минимальное количество
    @Expose @SerializedName("max")
    private int maxCountMod;                         //Максимальное количество

    /**
     * Leaves min and max both at 0 and selectionType at -1 until values are set.
     */
    public ModGroupItem() {
        this.id = -1;
        this.name = "";
        this.description = "";
        this.isRequired = false;
        this.isDisplayPrice = false;
        this.selectionType = -1;
        this.minCountMod = 0;
        this.maxCountMod = 0;
    }

    /**
     * Stores each argument exactly as given, with no checks on the ranges.
     */
    public ModGroupItem(int id, String name, String description, boolean isRequired, boolean isDisplayPrice, int selectionType, int minCountMod, int maxCountMod) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.isRequired = isRequired;
        this.isDisplayPrice = isDisplayPrice;
        this.selectionType = selectionType;
        this.minCountMod = minCountMod;
        this.maxCountMod = maxCountMod;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public boolean isDisplayPrice() {
        return isDisplayPrice;
    }

    public void setDisplayPrice(boolean displayPrice) {
        isDisplayPrice = displayPrice;
    }

    public int getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(int selectionType) {
        this.selectionType = selectionType;
    }

    public int getMinCountMod() {
        return minCountMod;
    }

    public void setMinCountMod(int minCountMod) {
        this.minCountMod = minCountMod;
    }

    public int getMaxCountMod() {
        return maxCountMod;
    }

    public void setMaxCountMod(int maxCountMod) {
        this.maxCountMod = maxCountMod;
    }

    /**
     * Prints every field, quoting only name and description.
     */
    @Override
    public String toString() {
        return "ModGroupItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", isRequired=" + isRequired +
                ", isDisplayPrice=" + isDisplayPrice +
                ", selectionType=" + selectionType +
                ", minCountMod=" + minCountMod +
                ", maxCountMod=" + maxCountMod +
                '}';
    }
}//END MODEL MOD_GROUP_ITEM
