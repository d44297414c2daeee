/*
 * Names the four kinds of product a ProductItem can be marked with through setProductType.
 */
package ru.dalnedor.otf.core.model;

public enum ProductType {

    CATALOG_PRODUCT,

    CONSTRUCTOR,

    ADDITIONAL_PRODUCT,

    ACCESSORY;

}
