/*
 * Represents one past order as read from JSON: id, total price, status and date text prepared by
 * the sender, the main product list, a list of additional products, and whether a review can be
 * left. isExpanded is not exposed and holds view state that code sets. The list getters never
 * return null, so callers can iterate at once.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderInfo {
    @Expose @SerializedName("id")
    private int id;
    /**
     * Held as a float, so the sender's decimal amounts may not be stored exactly.
     */
    @Expose @SerializedName("totalPrice")
    private float totalPrice;
    @Expose @SerializedName("statusDescription")
    private String statusDescription;
    @Expose @SerializedName("dateDescription")
    private String dateDescription;
    @Expose @SerializedName("arrayProducts")
    private List<ProductItemSimple> productsList;
    @Expose @SerializedName("arrayAdditionals")
    private List<ProductItemSimple> additionalProducts;
    @Expose @SerializedName("isReviewAvailable")
    private boolean isReviewAvailable;

    /**
     * Not exposed to Gson, so it starts false on each deserialized order and only setExpanded
     * changes it.
     */
    private boolean isExpanded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public String getDateDescription() {
        return dateDescription;
    }

    /**
     * Replaces a null field with a new empty list and stores it, so repeated calls return the same
     * list.
     */
    public List<ProductItemSimple> getProductsList() {
        if (productsList == null) {
            this.productsList = new ArrayList<>();
        }
        return productsList;
    }

    /**
     * Same rule as getProductsList: a null field becomes a stored empty list.
     */
    public List<ProductItemSimple> getAdditionalProducts() {
        if (additionalProducts == null) {
            this.additionalProducts = new ArrayList<>();
        }
        return additionalProducts;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        this.isExpanded = expanded;
    }

    public boolean isReviewAvailable() {
        return isReviewAvailable;
    }
}//END MODEL HISTORY ORDER
