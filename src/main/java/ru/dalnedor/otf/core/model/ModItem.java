/*
 * Modifier model for a product. Gson fills id, name, description, price, group ids, maxCount, and
 * a discount with its type for the parent product. count and selected have no JSON mapping and
 * change only through setters; SimpleModItem copies part of this data.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ModItem implements Cloneable {

    @Expose
    @SerializedName("id")
    private int id;

    /**
     * Strings default to '', so missing keys read as empty text rather than null.
     */
    @Expose
    @SerializedName("name")
    private String name = "";

    @Expose
    @SerializedName("description")
    private String description = "";

    @Expose
    @SerializedName("price")
    private float price;

    @Expose
    @SerializedName("groups")
    private List<Integer> groups;

    @Expose
    @SerializedName("maxCount")
    private int maxCount;

    @Expose
    @SerializedName("parentProductDiscount")
    private float parentProductDiscount;

    @Expose
    @SerializedName("parentProductDiscountType")
    private String parentProductDiscountType = "";

    private int count;

    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public float getPrice() {
        return price;
    }

    /**
     * A missing groups list is replaced on first access by an empty ArrayList that is stored.
     */
    public List<Integer> getGroups() {
        if (groups == null) groups = new ArrayList<>();
        return groups;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public float getParentProductDiscount() {
        return parentProductDiscount;
    }

    public String getParentProductDiscountType() {
        return parentProductDiscountType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Builds a new instance field by field instead of calling super.clone(), so no
     * CloneNotSupportedException can arise. Only groups gets a new list; the other fields are
     * primitives or shared immutable strings.
     */
    @Override
    public ModItem clone() {
        ModItem clonedObject = new ModItem();
        clonedObject.id = id;
        clonedObject.name = name;
        clonedObject.description = description;
        clonedObject.price = price;
        // getGroups() also stores an empty list in the original when its groups were null.
        clonedObject.groups = new ArrayList<>(getGroups());
        clonedObject.maxCount = maxCount;
        clonedObject.parentProductDiscount = parentProductDiscount;
        clonedObject.parentProductDiscountType = parentProductDiscountType;
        clonedObject.count = count;
        clonedObject.selected = selected;
        return clonedObject;
    }
}
