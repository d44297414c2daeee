/*
 * Gson model of a named category and its products. getProductList replaces a missing JSON list
 * with an empty list that it stores, so callers never get null.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdditionalCategory {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("productItems")
    private List<AdditionalProduct> productList;

    public String getName() {
        return name;
    }

    public List<AdditionalProduct> getProductList() {
        if (productList == null) productList = new ArrayList<>();
        return productList;
    }
}
