/*
 * Gson-mapped result of a street search: the "streets" array as Street objects, with the inherited
 * status and error fields.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.dalnedor.otf.core.model.Street;

public class SearchStreetResponse extends CommonResult {
    @Expose
    @SerializedName("streets")
    private List<Street> streets;

    /**
     * Returns the field as parsed, with no empty-list fallback, so it is null when the JSON lacks
     * "streets".
     */
    public List<Street> getStreets() {
        return streets;
    }

    @Override
    public String toString() {
        return "SearchStreetResponse{" +
                "streets=" + streets +
                ", success=" + success +
                ", errDescription='" + errDescription + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
