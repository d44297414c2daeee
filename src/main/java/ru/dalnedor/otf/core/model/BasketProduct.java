/*
 * Basket line in wire format, built from a BasketItem on top of ProductItemSimple's fields.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BasketProduct extends ProductItemSimple {

    @Expose
    @SerializedName("generatedID")
    private int generatedID;

    @Expose
    @SerializedName("isPersistent")
    private boolean persistent;

    /**
     * id is the underlying product's id, while generatedID keeps the basket line's own id.
     * priceDescription receives the line's total price text, not a unit price.
     */
    public BasketProduct(BasketItem basketItem) {
        this.id = basketItem.getProductItem().getId();
        this.generatedID = basketItem.getId();
        this.count = basketItem.getCount();
        this.name = basketItem.getProductItem().getName();
        this.priceDescription = basketItem.getTotalPrice();
        this.selectedModifiers = basketItem.getModifiersList();
        this.persistent = basketItem.isPersistent();
    }

    public int getGeneratedID() {
        return generatedID;
    }

    public boolean isPersistent() {
        return persistent;
    }
}
