/*
 * Holds a short basket line for JSON: product id, name, count, price text and the chosen
 * modifiers.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SimpleBasketItem {

    /**
     * Defaults to -1 and count defaults to 0 until they are set or read from JSON.
     */
    @Expose
    @SerializedName("id")
    private int id = -1;

    /**
     * Has no accessors, so only Gson fills it, and toString does not print it.
     */
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("count")
    private int count = 0;

    @Expose
    @SerializedName("priceDescription")
    private String priceDescription = "";

    @Expose
    @SerializedName("modifiers")
    private List<SimpleModItem> modifiers = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        this.priceDescription = priceDescription;
    }

    /**
     * Creates and stores an empty list on the first call, so the result is never null and
     * additions stay on the item. toString prints null if this method was never called.
     */
    public List<SimpleModItem> getModifiers() {
        if (modifiers == null) {
            modifiers = new ArrayList<>();
        }
        return modifiers;
    }

    public void setModifiers(List<SimpleModItem> modifiers) {
        this.modifiers = modifiers;
    }

    @Override
    public String toString() {
        return "SimpleBasketItem{" +
                "id=" + id +
                ", count=" + count +
                ", priceDescription='" + priceDescription + '\'' +
                ", modifiers=" + modifiers +
                '}';
    }
}
