/*
 * Serializable summary of a modifier that keeps only id, name, count and price.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SimpleModItem implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("count")
    private int count;

    @Expose
    @SerializedName("price")
    private float price;

    public SimpleModItem() {
    }

    /**
     * Copies the ModItem's values as they are now. Groups, discounts and the selected flag are
     * dropped, and a later setCount on the ModItem does not reach this copy.
     */
    public SimpleModItem(ModItem modItem) {
        this.id = modItem.getId();
        this.name = modItem.getName();
        this.count = modItem.getCount();
        this.price = modItem.getPrice();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public float getPrice() {
        return price;
    }
}
