/*
 * Gson-mapped server response carrying the "regionsList" array as Region objects, next to the
 * status fields from CommonResult.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.Region;

public class RegionsResult extends CommonResult {
    @SerializedName("regionsList")
    @Expose
    List<Region> regionsList;

    /**
     * Stores and returns an empty list when the key was absent or null, so callers can iterate
     * without a null check.
     */
    public List<Region> getRegionsList() {
        if (regionsList == null) regionsList = new ArrayList<>();
        return regionsList;
    }

    public RegionsResult() {
    }

    /**
     * Appends CommonResult's own toString as baseData, where the sibling responses print the
     * inherited fields one by one.
     */
    @Override
    public String toString() {
        return "RegionsResult{" +
                "regionsList=" + regionsList +
                ", baseData= " + super.toString() +
                '}';
    }
}
