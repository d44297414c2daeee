/*
 * Request body pairing the phone number with a code, plus the app id, which App.getAppID()
 * supplies each time an instance is created.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.App;

public class LoginRequest {

    @Expose
    @SerializedName("appID")
    private String appID = App.getAppID();

    @Expose
    @SerializedName("user_phone")
    private String phone;

    @Expose
    @SerializedName("code")
    private String code;

    public LoginRequest(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }
}
