/*
 * City record read from server JSON through Gson field names and exposed only through getters. It
 * carries a service message, a disabled flag and its city apps. Fields absent from the JSON keep
 * Java defaults, so cityApps can be null.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class City {
    @SerializedName("city_id")
    @Expose
    private int cityID;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("service_message")
    @Expose
    private String serviceMessage;
    @SerializedName("is_disabled")
    @Expose
    private boolean isDisabled;
    @SerializedName("cityApps")
    @Expose
    private List<CityApp> cityApps;

    public int getCityID() {
        return cityID;
    }

    public String getName() {
        return name;
    }

    public String getServiceMessage() {
        return serviceMessage;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public List<CityApp> getCityApps() {
        return cityApps;
    }

    /**
     * cityApps is left out, and cityID is quoted although it is an int.
     */
    @Override
    public String toString() {
        return "City{" +
                "cityID='" + cityID + '\'' +
                ", name='" + name + '\'' +
                ", serviceMessage='" + serviceMessage + '\'' +
                ", isDisabled=" + isDisabled +
                '}';
    }
}
