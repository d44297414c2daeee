/*
 * Server response describing the basket: the region, the promo code, the product and constructor
 * lines, additional products, the prices, an alert message, a bonus description and gift lists.
 * Gson fills it from JSON; apart from the total price, the class only offers getters. Some lists
 * start empty and others stay null when their key is absent, so callers must check those for null.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.AdditionalCategory;
import ru.dalnedor.otf.core.model.BasketConstructor;
import ru.dalnedor.otf.core.model.BasketProduct;
import ru.dalnedor.otf.core.model.ProductItem;

/**
 * Ответ. Информация о корзине
 */

public class BasketResponse extends CommonResult {

    /**
     * Read from idRegionDelivery; 0 when the key is absent.
     */
    @Expose
    @SerializedName("idRegionDelivery")
    private int regionID;

    @Expose
    @SerializedName("promoCode")
    private String promoCode;

    /**
     * Starts empty, so a response without productItems still gives an empty list.
     */
    @Expose
    @SerializedName("productItems")
    private List<BasketProduct> products = new ArrayList<>();

    /**
     * Empty by default, the same as products.
     */
    @Expose
    @SerializedName("constructorItems")
    private List<BasketConstructor> constructors = new ArrayList<>();

    /**
     * No default value, so it is null when additionalProductItems is missing.
     */
    @Expose
    @SerializedName("additionalProductItems")
    private List<AdditionalCategory> additionalProducts;

    /**
     * Read from the server. setTotalPrice is the only setter in the class, so this is the one
     * value a caller can replace.
     */
    @Expose
    @SerializedName("totalPrice")
    private float totalPrice;

    /**
     * Holds the text of deliveryPriceDescription, a String and not a number.
     */
    @Expose
    @SerializedName("deliveryPriceDescription")
    private String deliveryPrice;

    @Expose
    @SerializedName("showAlert")
    private boolean showAlert;

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * Also a text description, read from bonussesCountDescription; the JSON key keeps its double
     * "s".
     */
    @Expose
    @SerializedName("bonussesCountDescription")
    private String bonusesCount;

    /**
     * A float that is 0 when the key is absent.
     */
    @Expose
    @SerializedName("noDeliveryPrice")
    private float noDeliveryPrice;

    //получаем список подарков
    @Expose
    @SerializedName("accessories")
    private List<BasketProduct> accessoryItems;

    //получаем список выбираемых подарков
    @Expose
    @SerializedName("selectableGifts")
    private List<ProductItem> selectableGifts;

    public int getRegionID() {
        return regionID;
    }

    public String getPromoCode() {
        return promoCode;
    }

    /**
     * Returns the stored list itself, so any change the caller makes alters this response.
     */
    public List<BasketProduct> getProducts() {
        return products;
    }

    public List<BasketConstructor> getConstructors() {
        return constructors;
    }

    public List<AdditionalCategory> getAdditionalProducts() {
        return additionalProducts;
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

    public String getBonusesCount(){
        return bonusesCount;
    }

    public float getNoDeliveryPrice(){
        return noDeliveryPrice;
    }

    public String getMessage() {
        return message;
    }

    public boolean isShowAlert() {
        return showAlert;
    }

    /**
     * Null when the accessories key is absent, because the field has no default.
     */
    public List<BasketProduct> getAccessoryItems() {
        return accessoryItems;
    }

    /**
     * Null when selectableGifts is absent.
     */
    public List<ProductItem> getSelectableGifts() {
        return selectableGifts;
    }

    @Override
    public String toString() {
        // Shows the basket fields and then the inherited status fields. accessoryItems is not
        // included.
        return "BasketResponse{" +
                "regionID=" + regionID +
                ", promoCode='" + promoCode + '\'' +
                ", products=" + products +
                ", constructors=" + constructors +
                ", additionalProducts=" + additionalProducts +
                ", totalPrice=" + totalPrice +
                ", deliveryPrice='" + deliveryPrice + '\'' +
                ", showAlert=" + showAlert +
                ", message='" + message + '\'' +
                ", bonusesCount='" + bonusesCount + '\'' +
                ", noDeliveryPrice=" + noDeliveryPrice +
                ", selectableGifts=" + selectableGifts +
                ", success=" + success +
                ", errDescription='" + errDescription + '\'' +
                ", errDescription='" + errDescription + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
