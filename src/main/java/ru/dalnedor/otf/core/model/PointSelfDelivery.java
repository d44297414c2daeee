/*
 * Gson model of a self-delivery point with id, name, phone, description and address text. Each
 * string defaults to '', so a key missing from the JSON reads as empty rather than null, and
 * nothing can change after parsing.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PointSelfDelivery {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name = "";

    @Expose
    @SerializedName("phone")
    private String phone = "";

    @Expose
    @SerializedName("description")
    private String description = "";

    @Expose
    @SerializedName("address")
    private String address = "";

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }
}
