/*
 * Holds one set of color strings that Gson reads from JSON, with each field bound by
 * @SerializedName to a snake_case key and marked @Expose so that a Gson set to honor only exposed
 * fields still fills it. The class has getters and no setters, so it offers no way to change the
 * values after deserialization. Any key missing from the JSON leaves its field null.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ColorSchemeBottom {

    @Expose @SerializedName("primary_color")
    private String primaryColor;

    @Expose @SerializedName("primary_text_color")
    private String primaryColorText;

    @Expose @SerializedName("accent_color")
    private String accentColor;

    @Expose @SerializedName("accent_text_color")
    private String accentColorText;

    @Expose @SerializedName("background_color")
    private String backgroundColor;

    @Expose @SerializedName("background_text_color")
    private String backgroundColorText;

    @Expose @SerializedName("background_text_secondary_color")
    private String backgroundColorSecondaryText;

    /**
     * tabbar_color and tab_color are separate keys read into separate fields, so the two values
     * can differ.
     */
    @Expose @SerializedName("tabbar_color")
    private String tabBarColor;

    @Expose @SerializedName("tab_color")
    private String tabColor;

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getPrimaryColorText() {
        return primaryColorText;
    }

    public String getAccentColor() {
        return accentColor;
    }

    public String getAccentColorText() {
        return accentColorText;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundColorText() {
        return backgroundColorText;
    }

    public String getBackgroundColorSecondaryText() {
        return backgroundColorSecondaryText;
    }

    public String getTabBarColor() {
        return tabBarColor;
    }

    public String getTabColor() {
        return tabColor;
    }
}
