/*
 * Gson-mapped basket state returned by the server: a total price, a delivery price description, a
 * no-delivery price value, two lists of SimpleBasketItem and a list of AdditionalCategory,
 * alongside the inherited status fields. The getters and setters give plain read and write access
 * to each field. toString dumps them together with success, errDescription and errorCode.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.AdditionalCategory;
import ru.dalnedor.otf.core.model.SimpleBasketItem;

public class UpdateBasketResult extends CommonResult{
    @SerializedName("totalPrice")
    @Expose
    public float totalPrice;

    /**
     * Filled from the "deliveryPriceDescription" key and kept as text, so it holds whatever string
     * the server sends rather than a number.
     */
    @SerializedName("deliveryPriceDescription")
    @Expose
    public String deliveryPrice;

    /**
     * Kept as an int and left at 0 when the key is absent.
     */
    @SerializedName("noDeliveryPrice")
    @Expose
    public int noDeliveryPrice;

    /**
     * Both item lists start empty. Because the no-argument constructor runs before Gson fills the
     * fields, a missing key leaves the empty list, while an explicit JSON null replaces it with
     * null.
     */
    @SerializedName("productItems")
    @Expose
    public List<SimpleBasketItem> productItems = new ArrayList<>();

    @SerializedName("constructorItems")
    @Expose
    public List<SimpleBasketItem> constructorItems = new ArrayList<>();

    /**
     * Read from the "additionalProductItems" key; the accessors follow the field name, not the
     * JSON key.
     */
    @SerializedName("additionalProductItems")
    @Expose
    private List<AdditionalCategory> additionalProductSupply = new ArrayList<>();

    public UpdateBasketResult() {
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getDeliveryPrice() {
        return deliveryPrice;
    }

    public void setDeliveryPrice(String deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public List<SimpleBasketItem> getProductItems() {
        return productItems;
    }

    public void setProductItems(List<SimpleBasketItem> productItems) {
        this.productItems = productItems;
    }

    public List<AdditionalCategory> getAdditionalProductSupply() {
        return additionalProductSupply;
    }

    public void setAdditionalProductSupply(List<AdditionalCategory> additionalProductSupply) {
        this.additionalProductSupply = additionalProductSupply;
    }

    public int getNoDeliveryPrice() {
        return noDeliveryPrice;
    }

    public void setNoDeliveryPrice(int noDeliveryPrice) {
        this.noDeliveryPrice = noDeliveryPrice;
    }

    public List<SimpleBasketItem> getConstructorItems() {
        return constructorItems;
    }

    public void setConstructorItems(List<SimpleBasketItem> constructorItems) {
        this.constructorItems = constructorItems;
    }

    @Override
    public String toString() {
        return "UpdateBasketResult{" +
                "totalPrice=" + totalPrice +
                ", deliveryPrice='" + deliveryPrice + '\'' +
                ", noDeliveryPrice=" + noDeliveryPrice +
                ", productItems=" + productItems +
                ", constructorItems=" + constructorItems +
                ", additionalProductSupply=" + additionalProductSupply +
                ", success=" + success +
                ", errDescription='" + errDescription + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
