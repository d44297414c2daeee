/*
 * Server response carrying the app's colour scheme, on top of the status fields inherited from
 * CommonResult.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.ColorSchemeBottom;

/**
 * Ответ. Цвета приложения
 */

public class AppColorResponse extends CommonResult {

    /**
     * Null when the response has no color_scheme key.
     */
    @SerializedName("color_scheme")
    @Expose
    private ColorSchemeBottom colorScheme;

    public ColorSchemeBottom getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(ColorSchemeBottom colorScheme) {
        this.colorScheme = colorScheme;
    }
}
