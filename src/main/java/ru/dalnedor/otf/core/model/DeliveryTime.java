/*
 * Gson wrapper around a single time string; nothing here parses the time.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeliveryTime {

    @Expose
    @SerializedName("time")
    private String time;

    public String getTime() {
        return time;
    }
}
