/*
 * Gson-mapped reply to a device-token update, adding the server's "client_id" to the inherited
 * status and error fields.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetDeviceTokenResponse extends CommonResult{
    @Expose
    @SerializedName("client_id")
    private int clientID;

    /**
     * Stays 0 when the JSON has no "client_id", since Gson leaves an unmatched int field at its
     * default.
     */
    public int getClientID() {
        return clientID;
    }

    public SetDeviceTokenResponse() {
    }

    @Override
    public String toString() {
        return "SetDeviceTokenResponse{" +
                "clientID=" + clientID +
                ", success=" + success +
                ", errDescription='" + errDescription + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
