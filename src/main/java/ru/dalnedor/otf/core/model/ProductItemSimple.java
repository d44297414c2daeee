/*
 * Base product model whose fields subclasses reach directly: id, count, name, image URL, price
 * both as display text and as a float, weight text, and the chosen modifiers. Subclasses such as
 * BasketProduct fill these fields in their own constructors.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProductItemSimple {

    @Expose
    @SerializedName("id")
    protected int id;

    @Expose
    @SerializedName("count")
    protected int count;

    @Expose
    @SerializedName("name")
    protected String name;

    @Expose
    @SerializedName("imgUrl")
    protected String imgUrl;

    @Expose
    @SerializedName("priceDescription")
    protected String priceDescription;

    @Expose
    @SerializedName("price")
    protected float price;

    @Expose
    @SerializedName("weight")
    protected String weight;

    @Expose
    @SerializedName("selectedModifiers")
    protected List<SimpleModItem> selectedModifiers;

    public ProductItemSimple() {
    }

    public int getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    /**
     * Returns the numeric price. getPriceDescription returns a separate text field, and nothing
     * here keeps the two consistent.
     */
    public float getPriceFloat() {
        return price;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * A null list becomes a stored empty ArrayList, so additions persist on the object.
     */
    public List<SimpleModItem> getSelectedModifiers() {
        if (selectedModifiers == null) {
            selectedModifiers = new ArrayList<>();
        }
        return selectedModifiers;
    }
}
