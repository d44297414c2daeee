/*
 * Gson model of one city's app entry: appID, project name, mode-of-operation text, description and
 * image string, all read-only after parsing. Only projectName has a default, '' when the key is
 * missing; the other strings stay null.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CityApp {

    @Expose
    @SerializedName("appID")
    private String appID;

    @Expose
    @SerializedName("projectName")
    private String projectName = "";

    @Expose
    @SerializedName("modeOfOperation")
    private String modeOfOperation;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("image")
    private String image;

    public String getAppID() {
        return appID;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getModeOfOperation() {
        return modeOfOperation;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
