/*
 * Holds one catalog product as read from or written to JSON with Gson, plus the basket state that
 * travels with it: the chosen count, the selected modifiers and the persistent flag. Three
 * constructors build it: from scratch, from a BasketProduct or from a ProductItemSimple.
 * calculateFullPrice adds the selected modifiers' prices to the base price. The two list getters
 * create their list on first use, so callers can read and add to them without a null check.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductItem extends CatalogItem implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("count")
    private int count;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("property")
    private String property;

    @Expose
    @SerializedName("imgUrl")
    private String imgUrl;

    @Expose
    @SerializedName("weight")
    private String weight;

    @Expose
    @SerializedName("price")
    private float price;

    @Expose
    @SerializedName("nameWindowModifiers")
    private String nameWindowModifiers;

    @Expose
    @SerializedName("modGroups")
    private List<Integer> modGroups;

    @Expose
    @SerializedName("selectedModifiers")
    private List<SimpleModItem> selectedModifiers;

    /**
     * Starts at 1 and stays 1 when the JSON omits the key, because Gson builds the object through
     * the no-arg constructor, which runs field initializers. Both copy constructors also leave it
     * at 1.
     */
    @Expose
    @SerializedName("minimalCount")
    private int minimalCount = 1;

    @Expose
    @SerializedName("proteins")
    private String proteins;

    @Expose
    @SerializedName("fats")
    private String fats;

    @Expose
    @SerializedName("carbs")
    private String carbs;

    @Expose
    @SerializedName("calories")
    private String calories;

    private ProductType productType;

    @Expose
    @SerializedName("ageRestriction")
    private boolean ageRestriction = false;

    /**
     * Stored under the JSON key isPersistent. Only the BasketProduct constructor copies it; the
     * ProductItemSimple one leaves it false.
     */
    @Expose
    @SerializedName("isPersistent")
    private boolean persistent = false;

    @Expose
    @SerializedName("priceDescription")
    private String priceDescription;

    @Expose
    @SerializedName("discountedPriceDescription")
    private String discountedPriceDescription;

    @Expose
    @SerializedName("idFromModifier")
    private boolean idFromModifier = false;




    /**
     * Gives id -1 and empty strings for most text fields. Proteins, fats, carbs, calories and both
     * lists stay null until they are set or a list getter creates them.
     */
    public ProductItem() {
        id = -1;
        name = "";
        description = "";
        property = "";
        imgUrl = "";
        weight = "";
        nameWindowModifiers = "";
        priceDescription = "";
        discountedPriceDescription = "";
    }

    /**
     * Copies only id, name, count, price, image URL, selected modifiers and the persistent flag.
     * Unlike the no-arg constructor, this leaves description, property, weight and the other
     * strings null rather than empty. The modifier list is stored as the same reference the
     * product's getter returns.
     */
    public ProductItem(BasketProduct product) {
        this.id = product.getId();
        this.name = product.getName();
        this.count = product.getCount();
        this.price = product.getPriceFloat();
        this.imgUrl = product.getImgUrl();
        this.selectedModifiers = product.getSelectedModifiers();
        this.persistent = product.isPersistent();
    }

    /**
     * Works like the BasketProduct constructor but also copies weight, and leaves persistent at
     * false.
     */
    public ProductItem(ProductItemSimple simpelProduct) {
        this.id = simpelProduct.getId();
        this.name = simpelProduct.getName();
        this.count = simpelProduct.getCount();
        this.price = simpelProduct.getPriceFloat();
        this.imgUrl = simpelProduct.getImgUrl();
        this.weight = simpelProduct.getWeight();
        this.selectedModifiers = simpelProduct.getSelectedModifiers();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public float getPrice() {
        return price;
    }

    /**
     * Adds count times price of each selected modifier to the base price. For a base of 200 with
     * modifiers 2 × 30 and 1 × 50 it returns 200 + 60 + 50 = 310. Because it reads through
     * getSelectedModifiers, a null list counts as empty and an empty list is left stored on the
     * item.
     */
    public float calculateFullPrice() {
        float fullPrice = getPrice();
        for (SimpleModItem simpleModItem : getSelectedModifiers()) {
            fullPrice += simpleModItem.getCount() * simpleModItem.getPrice();
        }

        return fullPrice;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getNameWindowModifiers() {
        return nameWindowModifiers;
    }

    public void setNameWindowModifiers(String nameWindowModifiers) {
        this.nameWindowModifiers = nameWindowModifiers;
    }

    /**
     * Creates and stores an empty list on the first call, so items the caller adds to the returned
     * list are kept on this object.
     */
    public List<Integer> getModGroups() {
        if (modGroups == null) {
            modGroups = new ArrayList<>();
        }
        return modGroups;
    }

    public void setModGroups(List<Integer> modGroups) {
        this.modGroups = modGroups;
    }

    /**
     * Uses the same lazy creation as getModGroups, so it never returns null, even after
     * setSelectedModifiers(null). calculateFullPrice relies on this.
     */
    public List<SimpleModItem> getSelectedModifiers() {
        if (selectedModifiers == null) {
            selectedModifiers = new ArrayList<>();
        }
        return selectedModifiers;
    }

    public void setSelectedModifiers(List<SimpleModItem> selectedModifiers) {
        this.selectedModifiers = selectedModifiers;
    }

    public int getMinimalCount() {
        return minimalCount;
    }

    public void setMinimalCount(int minimalCount) {
        this.minimalCount = minimalCount;
    }

    public String getProteins() {
        return proteins;
    }

    public String getFats() {
        return fats;
    }

    public String getCarbs() {
        return carbs;
    }

    public String getCalories() {
        return calories;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public boolean hasAgeRestriction() {
        return ageRestriction;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public String getDiscountedPriceDescription() {
        return discountedPriceDescription;
    }

    public boolean isIDFromModifier() {
        return idFromModifier;
    }

    @Override
    public String toString() {

        // Cuts the description to its first 10 characters and always appends "...". So "Pizza with
        // cheese" prints as "Pizza with..." and "Soup" as "Soup...", while a null or empty
        // description prints as empty.
        String sDescription = description == null || description.isEmpty() ? ""
                : description.substring(0, Math.min(10, description.length())) + "...";
        return "ProductItem{" +
                "id=" + id +
                ", count=" + count +
                ", name='" + name + '\'' +
                ", description='" + sDescription  + '\'' +
                ", property='" + property + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", weight='" + weight + '\'' +
                ", price='" + price + '\'' +
                ", minimalCount=" + minimalCount +
                ", nameWindowModifiers='" + nameWindowModifiers + '\'' +
                ", modGroups=" + modGroups +
                ", selectedModifiers=" + selectedModifiers +
                ", proteins='" + proteins + '\'' +
                ", fats='" + fats + '\'' +
                ", carbs='" + carbs + '\'' +
                ", calories='" + calories + '\'' +
                ", ageRestriction='" + ageRestriction + '\'' +
                ", priceDescription='" + priceDescription + '\'' +
                ", idFromModifier='" + idFromModifier + '\'' +
                ", discountedPriceDescription='" + discountedPriceDescription + '\'' +
                '}';
    }
}
