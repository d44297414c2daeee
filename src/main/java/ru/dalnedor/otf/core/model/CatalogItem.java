/*
 * Describes one row of the catalog list by its kind and the category it belongs to. The kind is
 * category, product, divider or constructor, the constants 1 to 4. Each constructor sets only the
 * leading fields it takes and leaves the rest at 0, so a divider built from a type alone has
 * category id and number 0.
 */
package ru.dalnedor.otf.core.model;

public class CatalogItem {
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_PRODUCT = 2;
    public static final int TYPE_DIVIDER = 3;
    public static final int TYPE_CONSTRUCTOR = 4;

    private int itemType;
    private int categoryID;
    /**
     * A second number alongside categoryID, set only by the three-argument constructor or by
     * setCategoryNumber.
     */
    private int categoryNumber;


    public CatalogItem() {
    }

    public CatalogItem(int itemType) {
        this.itemType = itemType;
    }

    public CatalogItem(int itemType, int categoryID) {
        this.itemType = itemType;
        this.categoryID = categoryID;
    }

    public CatalogItem(int itemType, int categoryID, int categoryNumber) {
        this.itemType = itemType;
        this.categoryID = categoryID;
        this.categoryNumber = categoryNumber;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public int getCategoryNumber() {
        return categoryNumber;
    }

    public void setCategoryNumber(int categoryNumber) {
        this.categoryNumber = categoryNumber;
    }

    @Override
    public String toString() {
        return "CatalogItem{" +
                "itemType=" + itemType +
                ", categoryID=" + categoryID +
                ", categoryNumber=" + categoryNumber +
                '}';
    }
}
