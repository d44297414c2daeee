/*
 * Wire form of one chosen SectionCell. Its id and product count are copied from the cell when the
 * object is built, and parentSectionName is set afterwards by the caller; toString prints all
 * three.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BasketConstructorProduct {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("count")
    private int count;

    @Expose
    @SerializedName("parentSectionName")
    private String parentSectionName;

    /**
     * Both values are ints and are copied, so later changes to the cell's count do not reach this
     * object.
     */
    public BasketConstructorProduct(SectionCell sectionCell) {
        this.id = sectionCell.getId();
        this.count = sectionCell.getCountProduct();
    }

    public void setParentSectionName(String parentSectionName) {
        this.parentSectionName = parentSectionName;
    }

    @Override
    public String toString() {
        return "BasketConstructorProduct{" +
                "id=" + id +
                ", count=" + count +
                ", parentSectionName='" + parentSectionName + '\'' +
                '}';
    }
}
