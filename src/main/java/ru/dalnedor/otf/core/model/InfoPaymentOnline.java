/*
 * Carries three URLs read from JSON for the success, fail and cancel outcomes of an online
 * payment. It has no constructor of its own or setters, so any key missing from the JSON leaves
 * that field null.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InfoPaymentOnline {
    @Expose @SerializedName("urlSuccessPaymentSB")
    private String urlSuccessPaymentSB;
    @Expose @SerializedName("urlFailPaymentSB")
    private String urlFailPaymentSB;
    @Expose @SerializedName("urlCancelPaymentSB")
    private String urlCancelPaymentSB;

    public String getUrlSuccessPaymentSB() {
        return urlSuccessPaymentSB;
    }

    public String getUrlFailPaymentSB() {
        return urlFailPaymentSB;
    }

    public String getUrlCancelPaymentSB() {
        return urlCancelPaymentSB;
    }

    @Override
    public String toString() {
        return "InfoPaymentOnline{" +
                ", urlSuccessPaymentSB='" + urlSuccessPaymentSB + '\'' +
                ", urlFailPaymentSB='" + urlFailPaymentSB + '\'' +
                ", urlCancelPaymentSB='" + urlCancelPaymentSB + '\'' +
                '}';
    }
}//END CLASS INFO PAYMENT ONLINE
