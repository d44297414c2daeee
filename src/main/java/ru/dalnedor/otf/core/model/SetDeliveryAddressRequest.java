/*
 * Builds the request body that sends a user's delivery addresses: the app id, the phone under the
 * key user_phone and the address list.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.dalnedor.otf.core.App;

public class SetDeliveryAddressRequest {

    /**
     * Taken from App.getAppID() each time an instance is created, so the constructor does not need
     * to pass it. setAppID can replace it afterwards.
     */
    @Expose
    @SerializedName("appID")
    private String appID = App.getAppID();

    @Expose
    @SerializedName("user_phone")
    private String phone;

    @Expose
    @SerializedName("addressList")
    private List<Address> addressList;

    /**
     * Stores the given list itself, so later changes the caller makes to that list also appear in
     * this request.
     */
    public SetDeliveryAddressRequest(String phone, List<Address> addressList) {
        this.phone = phone;
        this.addressList = addressList;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<Address> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<Address> addressList) {
        this.addressList = addressList;
    }

    @Override
    public String toString() {
        return "SetDeliveryAddressRequest{" +
                "appID='" + appID + '\'' +
                ", phone='" + phone + '\'' +
                ", addressList=" + addressList +
                '}';
    }
}
