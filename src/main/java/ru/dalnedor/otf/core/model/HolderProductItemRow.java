/*
 * Pairs up to two ProductItem objects as one row of a two-column list, under an int id. Either
 * side may be null, and both start null in the no-arg constructor, so code that reads a row must
 * check each side before using it.
 */
package ru.dalnedor.otf.core.model;

/**
 * Елемент списка для отображения ItemProduct в две колонки
 */
public class HolderProductItemRow {
    private int id;
    private ProductItem leftItem = null;
    private ProductItem rightItem = null;
    public HolderProductItemRow() {
        this.id = -1;
        this.leftItem = null;
        this.rightItem = null;
    }

    public HolderProductItemRow(int id, ProductItem leftItem, ProductItem rightItem) {
        this.id = id;
        this.leftItem = leftItem;
        this.rightItem = rightItem;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ProductItem getLeftItem() {
        return leftItem;
    }

    public void setLeftItem(ProductItem leftItem) {
        this.leftItem = leftItem;
    }

    public ProductItem getRightItem() {
        return rightItem;
    }

    public void setRightItem(ProductItem rightItem) {
        this.rightItem = rightItem;
    }
}//END MODEL HOLDER VIEW ITEMS PRODUCT IN ROW
