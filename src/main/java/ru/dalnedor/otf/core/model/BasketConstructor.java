/*
 * Builds a serializable snapshot of a configured constructor for the basket request. The
 * constructor copies the header fields from a ConstructorItem and flattens its sections into one
 * product list under Gson key names. Only cells with a positive product count are kept, and each
 * is tagged with the name of the section it came from. priceDescription and indexSectionForName
 * are not filled by the constructor and stay null and 0 until their setters are called.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BasketConstructor {
    /**
     * Holds the item's temporary product id, while constructorID holds the constructor
     * definition's own id; both are serialized.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("constructor_id")
    @Expose
    private int constructorID;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("textStart")
    @Expose
    private String textStart;
    @SerializedName("textEnd")
    @Expose
    private String textEnd;
    @SerializedName("imgUrl")
    @Expose
    private String imgUrl;
    @SerializedName("priceDescription")
    @Expose
    private String priceDescription;
    @SerializedName("count")
    @Expose
    private int count;
    @SerializedName("selectedCategory")
    @Expose
    private int indexSectionForName; // Номер раздела из которого будет браться название конструктора
    /**
     * Holds only the chosen cells. It is a non-null list after construction unless setProducts
     * replaces it with null.
     */
    @SerializedName("productItems")
    @Expose
    private List<BasketConstructorProduct> products;

    public BasketConstructor(ConstructorItem constructorItem) {
        this.id = constructorItem.getTempIdProduct();
        this.constructorID = constructorItem.getId();
        this.count = constructorItem.getCount();
        this.name = constructorItem.getName();
        this.textStart = constructorItem.getTextStart();
        this.textEnd = constructorItem.getTextEnd();
        this.imgUrl = constructorItem.getImgUrl();

        // The nested loops keep section order and then cell order. For example, section A with
        // cell counts 2 and 0 and section B with count 1 yield two products: A's first cell, then
        // B's cell.
        products = new ArrayList<>();
        for (Section section : constructorItem.getSectionsList()) {
            for (SectionCell sectionCell : section.getCellsListOfSection()) {
                if (sectionCell.getCountProduct() > 0) {
                    BasketConstructorProduct itm = new BasketConstructorProduct(sectionCell);
                    // Without this tag, a flattened product would lose which section it belonged
                    // to.
                    itm.setParentSectionName(section.getName());
                    products.add(itm);
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getConstructorID() {
        return constructorID;
    }

    public void setConstructorID(int constructorID) {
        this.constructorID = constructorID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTextStart() {
        return textStart;
    }

    public void setTextStart(String textStart) {
        this.textStart = textStart;
    }

    public String getTextEnd() {
        return textEnd;
    }

    public void setTextEnd(String textEnd) {
        this.textEnd = textEnd;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        this.priceDescription = priceDescription;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndexSectionForName() {
        return indexSectionForName;
    }

    public void setIndexSectionForName(int indexSectionForName) {
        this.indexSectionForName = indexSectionForName;
    }

    public List<BasketConstructorProduct> getProducts() {
        return products;
    }

    public void setProducts(List<BasketConstructorProduct> products) {
        this.products = products;
    }

    @Override
    public String toString() {
        return "BasketConstructor{" +
                "id=" + id +
                ", constructorID=" + constructorID +
                ", name='" + name + '\'' +
                ", textStart='" + textStart + '\'' +
                ", textEnd='" + textEnd + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", priceDescription='" + priceDescription + '\'' +
                ", count=" + count +
                ", indexSectionForName=" + indexSectionForName +
                ", products=" + products +
                '}';
    }
}
