/*
 * Response that adds a token string to CommonResult's status. The token is null when the JSON has
 * none.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse extends CommonResult {

    @Expose
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
