/*
 * Request body carrying the phone number plus the app id, which App.getAppID() fills in each time
 * an instance is created.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.App;

public class AuthRequest {

    @Expose
    @SerializedName("appID")
    private String appID = App.getAppID();

    @Expose
    @SerializedName("user_phone")
    private String phone;

    public AuthRequest(String phone) {
        this.phone = phone;
    }
}
