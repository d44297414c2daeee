/*
 * Callbacks for catalog clicks: open a product, buy it, or pick a constructor by id.
 */
package ru.dalnedor.otf.core.listener;

import ru.dalnedor.otf.core.model.ProductItem;

public interface CatalogListener {
    void onProductClick(ProductItem item);
    void onProductBuyClick(ProductItem item);
    void onConstructorClick(int constructorId);
}
