/*
 * Basket-side copy of a simple product whose price text is sent under the Gson key originalPrice.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdditionalProduct extends ProductItemSimple {
    @SerializedName("originalPrice")
    @Expose
    private String originalPrice;

    /**
     * Copies the id, count, name and image URL, and stores the source's priceDescription as
     * originalPrice. The other inherited fields are not assigned here.
     */
    public AdditionalProduct(ProductItemSimple simpleItem) {
        this.id = simpleItem.getId();
        this.count = simpleItem.getCount();
        this.name = simpleItem.getName();
        this.imgUrl = simpleItem.getImgUrl();
        this.originalPrice = simpleItem.priceDescription;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    @Override
    public String toString() {
        return "AdditionalProduct{" +
                "originalPrice='" + originalPrice + '\'' +
                ", id=" + id +
                ", count=" + count +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", priceDescription='" + priceDescription + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", weight='" + weight + '\'' +
                ", selectedModifiers=" + selectedModifiers +
                '}';
    }
}
