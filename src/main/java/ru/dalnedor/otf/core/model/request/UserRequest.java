/*
 * Request body that asks for a user's information by phone number. It holds the app id and the
 * phone.
 */
package ru.dalnedor.otf.core.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.App;

/**
 * Model для получения информации о пользователе
 */

public class UserRequest {

    @Expose
    @SerializedName("appID")
    private String appID = App.getAppID();

    /**
     * Sent under the key user_phone.
     */
    @Expose
    @SerializedName("user_phone")
    private String phone;

    /**
     * Stores the phone exactly as given. Unlike UserInformationRequest, it does not strip the "+"
     * sign.
     */
    public UserRequest(String phone) {
        this.phone = phone;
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

    public void setPhone(String phoneNumber) {
        this.phone = phoneNumber;
    }

    @Override
    public String toString() {
        return "UserRequest{" +
                "appID='" + appID + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
