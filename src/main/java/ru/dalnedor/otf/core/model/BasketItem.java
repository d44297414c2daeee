/*
 * Holds one basket line in memory: a product, its quantity, a display price string and the chosen
 * modifiers. isEquals and isEqualsModifiers decide whether an incoming SimpleBasketItem describes
 * the same product with the same modifiers. getName and getSelectedModifiersString build the text
 * shown for the line. The local id is a random int, unrelated to the product id and unused by
 * those comparisons.
 */
package ru.dalnedor.otf.core.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BasketItem {
    private boolean persistent = false;
    private int id;
    public ProductItem productItem;
    public int count;
    private String totalPrice;
    private List<SimpleModItem> modifiersList;

    public BasketItem() {
        // Random.nextInt may return any int, negative ones included.
        this.id = new Random().nextInt();
        this.productItem = null;
        this.count = 0;
        this.totalPrice = "";
        this.modifiersList = null;
    }

    /**
     * This constructor leaves modifiersList null and persistent false; getModifiersList creates an
     * empty list on first use.
     */
    public BasketItem(ProductItem productItem, int count, String totalPrice) {
        this.id = new Random().nextInt();
        this.productItem = productItem;
        this.count = count;
        this.totalPrice = totalPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public List<SimpleModItem> getModifiersList() {
        if (modifiersList == null) {
            modifiersList = new ArrayList<>();
        }

        return modifiersList;
    }

    public void setModifiersList(List<SimpleModItem> modifiersList) {
        this.modifiersList = modifiersList;
    }

    public ProductItem getProductItem() {
        return productItem;
    }

    public void setProductItem(ProductItem productItem) {
        this.productItem = productItem;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * A null list counts as empty. Lists of equal size match when every local modifier finds a
     * remote one with the same id and count, in any order: local (5×1, 7×2) against remote (7×2,
     * 5×1) gives true. Matching is not one-to-one, so local (5×1, 5×1) against remote (5×1, 6×1)
     * also gives true.
     */
    public boolean isEqualsModifiers(List<SimpleModItem> modItemList) {
        int localCount, remoteCount;

        localCount = this.modifiersList == null ? 0 : this.modifiersList.size();
        remoteCount = modItemList == null ? 0 : modItemList.size();

        if (localCount == 0 && remoteCount == 0) {
            return true;
        } else if (localCount == remoteCount) {
            boolean result = true;

            for (SimpleModItem localMod : this.modifiersList) {
                boolean itmResult = false;

                for (SimpleModItem remoteMod : modItemList) {
                    if (remoteMod.getId() == localMod.getId() && remoteMod.getCount() == localMod.getCount()) {
                        itmResult = true;
                    }
                }

                result &= itmResult;
            }

            return result;

        } else {
            return false;
        }
    }

    public boolean isEquals(SimpleBasketItem item) {
        // Returns false whenever either side is null, both included; otherwise the product id and
        // the modifiers must both match.
        if ((this.productItem == null && item == null) ||
                (this.productItem != null && item == null) ||
                (this.productItem == null && item != null)) {
            return false;
        } else {
            return this.productItem.getId() == item.getId() && isEqualsModifiers(item.getModifiers());
        }
    }

    public String getName() {
        // Requires a product. When its id comes from a modifier and exactly one modifier is
        // selected, that modifier's name is shown instead of the product's.
        if (getProductItem().isIDFromModifier() && getProductItem().getSelectedModifiers().size() == 1) {
            return getProductItem().getSelectedModifiers().get(0).getName();
        } else {
            return getProductItem().getName();
        }
    }

    public String getSelectedModifiersString() {
        if (getProductItem().isIDFromModifier() && getProductItem().getSelectedModifiers().size() == 1) {
            return ""; // при idFormModifier добавляем только модификатор
        } else {
            // Reads this item's own modifiersList, not the product's selected modifiers. For
            // example, Cheese with count 2 and Sauce with count 1 give "Cheese ×2\nSauce\n",
            // trailing newline included.
            StringBuilder stringBuilder = new StringBuilder();
            for (SimpleModItem currentMod : getModifiersList()) {
                stringBuilder.append(currentMod.getName());
                if (currentMod.getCount() > 1) {
                    stringBuilder.append(" ×"+currentMod.getCount());
                }
                stringBuilder.append("\n");
            }

            return stringBuilder.toString();
        }
    }

    @Override
    public String toString() {
        return "BasketItem{" +
                "productItem=" + productItem +
                ", count=" + count +
                ", totalPrice='" + totalPrice + '\'' +
                ", modifiersList=" + modifiersList +
                '}';
    }
}
