/*
 * Request body for updating the basket: it carries the app id, a fixed platform tag, the delivery
 * region and the chosen products. JSON keys come from @SerializedName, and the app id is read from
 * App once, when the object is built.
 */
package ru.dalnedor.otf.core.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.model.ProductItemSimple;

public class UpdateBasketRequest {

    @Expose
    @SerializedName("appID")
    private String appID = App.getAppID();

    @Expose
    @SerializedName("platform_type")
    private String platform_type = "android";

    /**
     * A primitive int, so it is 0 until setIdRegionDelivery is called.
     */
    @Expose
    @SerializedName("idRegionDelivery")
    private int idRegionDelivery;

    /**
     * Null until setProducts runs. By default Gson leaves null fields out of the JSON, so the
     * productItems key would be missing.
     */
    @Expose
    @SerializedName("productItems")
    private List<ProductItemSimple> products;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public int getIdRegionDelivery() {
        return idRegionDelivery;
    }

    public void setIdRegionDelivery(int idRegionDelivery) {
        this.idRegionDelivery = idRegionDelivery;
    }

    public List<ProductItemSimple> getProducts() {
        return products;
    }

    public void setProducts(List<ProductItemSimple> products) {
        this.products = products;
    }

    @Override
    public String toString() {
        // Lists platform_type as well, although no getter exposes it.
        return "UpdateBasketRequest{" +
                "appID='" + appID + '\'' +
                ", platform_type='" + platform_type + '\'' +
                ", idRegionDelivery=" + idRegionDelivery +
                ", products=" + products +
                '}';
    }
}
