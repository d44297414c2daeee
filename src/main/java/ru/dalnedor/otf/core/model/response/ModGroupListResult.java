/*
 * Server response listing modifier groups, on top of the inherited status fields.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.dalnedor.otf.core.model.ModGroupItem;

/**
 * Ответ. Список групп модификаторов
 */

public class ModGroupListResult extends CommonResult {

    /**
     * Null when the modGroups key is absent.
     */
    @Expose
    @SerializedName("modGroups")
    private List<ModGroupItem> modGroupItemList;

    public List<ModGroupItem> getModGroupItemList() {
        return modGroupItemList;
    }

    public void setModGroupItemList(List<ModGroupItem> modGroupItemList) {
        this.modGroupItemList = modGroupItemList;
    }

    @Override
    public String toString() {
        // Prints only the list and leaves out the inherited status fields.
        return "ModGroupListResult{" +
                "modGroupItemList=" + modGroupItemList +
                '}';
    }
}
