/*
 * Server response with two lists of delivery times, one under deliveryTimeByUser and one under
 * deliveryTime, plus the inherited status fields.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.DeliveryTime;

/**
 * Model для получения списка времени доставки
 */

public class AvailableTimeResult extends CommonResult {

    /**
     * Starts as an empty list, so when the key is missing the getter returns an empty list rather
     * than null.
     */
    @Expose
    @SerializedName("deliveryTimeByUser")
    private List<DeliveryTime> TimeDeliveryByUser = new ArrayList<>();

    @Expose
    @SerializedName("deliveryTime")
    private List<DeliveryTime> TimeDelivery = new ArrayList<>();

    public List<DeliveryTime> getTimeDeliveryByUser() {
        return TimeDeliveryByUser;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes by the caller show up here.
     */
    public void setTimeDeliveryByUser(List<DeliveryTime> timeDeliveryByUser) {
        TimeDeliveryByUser = timeDeliveryByUser;
    }

    public List<DeliveryTime> getTimeDelivery() {
        return TimeDelivery;
    }

    public void setTimeDelivery(List<DeliveryTime> timeDelivery) {
        TimeDelivery = timeDelivery;
    }

    @Override
    public String toString() {
        // Includes the inherited success, errDescription and errorCode after the two lists.
        return "AvailableTimeResult{" +
                "TimeDeliveryByUser=" + TimeDeliveryByUser +
                ", TimeDelivery=" + TimeDelivery +
                ", success=" + success +
                ", errDescription='" + errDescription + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
