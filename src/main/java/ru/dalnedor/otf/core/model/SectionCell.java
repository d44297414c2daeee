/*
 * Holds one cell of a Section, filled from JSON with an id, cell type, name, description, price
 * and click and selection-mode flags. The selected state, the parent section link and the product
 * count carry no @Expose, so a Gson set to require @Expose neither reads nor writes them. These
 * three are kept only in memory. The link back to the owning Section is null until
 * setParentSection is called.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SectionCell {

    /**
     * Current selection state. It starts false and changes only through setSelected.
     */
    private boolean isSelected = false;

    @Expose
    @SerializedName("id")
    private int id = -1;

    /**
     * Stored under the JSON key cellType, not typeCell, and stays 0 when the key is missing.
     */
    @Expose
    @SerializedName("cellType")
    private int typeCell = 0;

    @Expose
    @SerializedName("name")
    private String name = "";

    @Expose
    @SerializedName("description")
    private String description = "";

    @Expose
    @SerializedName("price")
    private float price = 0.00f;

    /**
     * The JSON key is spelled isClicableCell. Renaming the key to match the field would stop the
     * value from being read from existing JSON.
     */
    @Expose
    @SerializedName("isClicableCell")
    private boolean isClickableCell = false;

    @Expose
    @SerializedName("isMultipleSelect")
    private boolean isMultipleSelect;

    @Expose
    @SerializedName("isMultipleValues")
    private boolean isMultipleValues;


    private Section parentSection;

    private int countProduct;

    /**
     * Assigns the values these fields already start with; isMultipleValues keeps its default of
     * false.
     */
    public SectionCell() {
        isSelected = false;
        isMultipleSelect = false;
        countProduct = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTypeCell() {
        return typeCell;
    }

    public void setTypeCell(int typeCell) {
        this.typeCell = typeCell;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isClickableCell() {
        return isClickableCell;
    }

    public void setClickableCell(boolean clickableCell) {
        isClickableCell = clickableCell;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Section getParentSection() {
        return parentSection;
    }

    public void setParentSection(Section parentSection) {
        this.parentSection = parentSection;
    }

    public boolean isMultipleSelect() {
        return isMultipleSelect;
    }

    public void setMultipleSelect(boolean multipleSelect) {
        isMultipleSelect = multipleSelect;
    }

    public int getCountProduct() {
        return countProduct;
    }

    public void setCountProduct(int countProduct) {
        this.countProduct = countProduct;
    }

    public boolean isMultipleValues() {
        return isMultipleValues;
    }

    public void setMultipleValues(boolean multipleValues) {
        isMultipleValues = multipleValues;
    }


    /**
     * Includes parentSection, so printing a cell also prints its Section through that class's
     * toString.
     */
    @Override
    public String toString() {
        return "SectionCell{" +
                "id=" + id +
                ", typeCell=" + typeCell +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", isClickableCell=" + isClickableCell +
                ", isSelected=" + isSelected +
                ", isMultipleSelect=" + isMultipleSelect +
                ", isMultipleValues=" + isMultipleValues +
                ", parentSection=" + parentSection +
                ", countProduct=" + countProduct +
                '}';
    }
}
