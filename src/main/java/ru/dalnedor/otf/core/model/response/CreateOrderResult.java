/*
 * Server response for a placed order. It carries the order id, an external order id, an
 * online-payment URL, the total, the product and accessory lists, and the bonuses to check out. It
 * also holds a locally set delivery type, next to the status fields inherited from CommonResult.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.ProductItemSimple;

/**
 * Model для ответа сервера, о результате оформления заказа
 */

public class CreateOrderResult extends CommonResult {

    /**
     * Stays -1 when the response has no id key.
     */
    @Expose
    @SerializedName("id")
    private int id = -1;

    /**
     * Defaults to an empty string, so a missing key gives "" rather than null.
     */
    @Expose
    @SerializedName("idOrderSB")
    private String idOrderSB = "";

    /**
     * An empty string when the response has no payment URL.
     */
    @Expose
    @SerializedName("urlOnlinePaymentSB")
    private String urlOnlinePaymentSB = "";

    /**
     * 0f when totalPrice is absent.
     */
    @Expose
    @SerializedName("totalPrice")
    private float TotalPrice = 0f;

    /**
     * Starts empty, so getProductsList returns an empty list rather than null when the key is
     * missing.
     */
    @Expose
    @SerializedName("productItems")
    private List<ProductItemSimple> ProductsList = new ArrayList<>();

    //список автоматически добавленных аксессуаров
    @Expose
    @SerializedName("accessories")
    private List<ProductItemSimple> accessories = new ArrayList<>();

    /**
     * A primitive int, so it is 0 when bonusesToCheckout is absent.
     */
    @Expose
    @SerializedName("bonusesToCheckout")
    private int bonusesToCheckout;

    private int deliveryType = 0;

    public int getID() {
        return id;
    }

    public String getIdOrderSB() {
        return idOrderSB;
    }

    public String getUrlOnlinePaymentSB() {
        return urlOnlinePaymentSB;
    }

    public float getTotalPrice() {
        return TotalPrice;
    }

    public List<ProductItemSimple> getProductsList() {
        return ProductsList;
    }

    public int getBonusesToCheckout() {
        return bonusesToCheckout;
    }

    public List<ProductItemSimple> getAccessories() {
        return accessories;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    @Override
    public String toString() {
        // Leaves out accessories and deliveryType, and ends with the inherited status fields.
        return "CreateOrderResult{" +
                "ID=" + id +
                ", idOrderSB='" + idOrderSB + '\'' +
                ", urlOnlinePaymentSB='" + urlOnlinePaymentSB + '\'' +
                ", totalPrice=" + TotalPrice +
                ", bonusesToCheckout=" + bonusesToCheckout +
                ", productsList=" + ProductsList +
                ", success=" + success +
                ", errDescription='" + errDescription + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
