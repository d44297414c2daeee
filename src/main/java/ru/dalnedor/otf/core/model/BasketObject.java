/*
 * Request body for updateBasket: Gson names map each field to the server's key, and it is filled
 * only through setters. Regular, additional and accessory products share the BasketProduct type
 * but travel in separate lists, while constructors use BasketConstructor.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BasketObject {
    @SerializedName("appID")
    @Expose
    private String appId;
    @SerializedName("sessionID")
    @Expose
    private String sessionID;
    /**
     * Stays 0 if setRegionID is never called.
     */
    @SerializedName("idRegionDelivery")
    @Expose
    private int regionID;
    @SerializedName("promoCode")
    @Expose
    private String promoCode;
    @SerializedName("productItems")
    @Expose
    private List<BasketProduct> products;
    @SerializedName("additionalProductItems")
    @Expose
    private List<BasketProduct> additionalProducts;
    @SerializedName("constructorItems")
    @Expose
    private List<BasketConstructor> constructors;
    @SerializedName("accessories")
    @Expose
    private List<BasketProduct> accessories;

    public BasketObject() {

    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setRegionID(int regionID) {
        this.regionID = regionID;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setProducts(List<BasketProduct> products) {
        this.products = products;
    }

    public void setAdditionalProducts(List<BasketProduct> additionalProducts) {
        this.additionalProducts = additionalProducts;
    }

    public void setConstructors(List<BasketConstructor> constructors) {
        this.constructors = constructors;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * The setter name differs from the field; the JSON key is accessories.
     */
    public void setAccessoryItems(List<BasketProduct> accessoryItems) {
        this.accessories = accessoryItems;
    }

    /**
     * sessionID and accessories are left out of this text.
     */
    @Override
    public String toString() {
        return "BasketObject{" +
                "appId='" + appId + '\'' +
                ", regionID=" + regionID +
                ", promoCode='" + promoCode + '\'' +
                ", products=" + products +
                ", additionalProducts=" + additionalProducts +
                ", constructors=" + constructors +
                '}';
    }
}
