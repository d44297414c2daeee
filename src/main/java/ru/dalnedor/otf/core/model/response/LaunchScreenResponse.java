/*
 * Server response for the launch screen: two image URLs, a fullscreen image URL and a background
 * colour, with the inherited status fields.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Ответ. Информация по стартовому экрану
 */

public class LaunchScreenResponse extends CommonResult {

    /**
     * Each field on the launch screen starts as an empty string, so a missing key gives "" rather
     * than null.
     */
    @Expose
    @SerializedName("firstImg_Url")
    private String firstImg = "";

    @Expose
    @SerializedName("secondImg_Url")
    private String secondImg = "";

    @Expose
    @SerializedName("fullscreenImg_Url")
    private String fullscreenImg = "";

    /**
     * Kept as the raw string the server sends; nothing in this class parses it into a colour.
     */
    @Expose
    @SerializedName("screenBackgroundColor")
    private String backgroundColor = "";

    public String getFirstImg() {
        return firstImg;
    }

    public String getSecondImg() {
        return secondImg;
    }

    public String getFullscreenImg() {
        return fullscreenImg;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public String toString() {
        // Prints all four launch screen fields and then the inherited status fields.
        return "LaunchScreenResponse{" +
                "firstImg='" + firstImg + '\'' +
                ", secondImg='" + secondImg + '\'' +
                ", fullscreenImg='" + fullscreenImg + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", success=" + success +
                ", errDescription='" + errDescription + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
