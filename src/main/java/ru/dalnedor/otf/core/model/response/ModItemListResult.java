/*
 * Server response listing modifiers under the mods key, with the inherited status fields.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.dalnedor.otf.core.model.ModItem;

/**
 * Ответ. Список модификаторов
 */

public class ModItemListResult extends CommonResult {

    /**
     * No default, so getMods returns null when the key is missing.
     */
    @Expose
    @SerializedName("mods")
    private List<ModItem> mods;

    public List<ModItem> getMods() {
        return mods;
    }

    public void setMods(List<ModItem> mods) {
        this.mods = mods;
    }

    @Override
    public String toString() {
        // Prints only the mods list and none of the inherited status fields.
        return "ModItemListResult{" +
                "mods=" + mods +
                '}';
    }
}
