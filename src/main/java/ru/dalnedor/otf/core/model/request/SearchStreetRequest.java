/*
 * Request body carrying the street text to search for, alongside BaseRequest's fields.
 */
package ru.dalnedor.otf.core.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchStreetRequest extends BaseRequest {

    @Expose
    @SerializedName("street")
    private String street;

    public SearchStreetRequest(String street) {
        this.street = street;
    }
}
