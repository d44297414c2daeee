/*
 * Base of the response models, parsed by Gson: success flag, error code and error description.
 * errDescription is public and defaults to '' when the key is missing; errorCode has no getter,
 * and toString prints all three fields.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonResult {

    @Expose
    @SerializedName("success")
    protected boolean success;

    @Expose
    @SerializedName("errDescription")
    public String errDescription = "";

    @Expose
    @SerializedName("errorCode")
    protected int errorCode;

    public CommonResult() {
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "CommonResult{" +
                "success=" + success +
                ", errDescription='" + errDescription + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
