/*
 * Process-wide static store for catalog and account data: menu categories, constructors,
 * modifiers, promos, regions, pickup points, stocks and orders. Getters replace a null list with a
 * new empty list, so they never return null. Lookups by id scan linearly and return the first
 * match, or null when nothing matches. Menu-facing queries use only the categories flagged for the
 * main screen, while getProductFromMenuById searches all of them. Some methods do extra work:
 * constructor lists get their cells linked to parent sections, a single pickup point is
 * preselected in the basket, and getCatalogItems flattens visible categories into one typed list.
 */
package ru.dalnedor.otf.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ru.dalnedor.otf.core.model.CatalogItem;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ConstructorSimple;
import ru.dalnedor.otf.core.model.CustomDrawerItem;
import ru.dalnedor.otf.core.model.ModGroupItem;
import ru.dalnedor.otf.core.model.ModItem;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.PointSelfDelivery;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.model.Section;
import ru.dalnedor.otf.core.model.SectionCell;
import ru.dalnedor.otf.core.model.StockItem;

public class Repository {


    /**
     * Getters hand back the stored list itself rather than a copy, so a caller that modifies a
     * returned list changes the cache for everyone.
     */
    private static List<CustomDrawerItem> mNavigationMenuItemsCurrentProject;
    private static List<Category> mCategories;
    private static List<ConstructorItem> mConstructorsList;
    private static List<ModItem> modItemsList;
    private static List<ModGroupItem>  modGroupItemsList;
    private static List<ProductItem>  promoItemsList;
    private static List<Region> regions;
    private static List<PointSelfDelivery> pointsSelfDelivery;
    private static List<StockItem> stocks;
    private static List<OrderInfo> orders;


    /**
     * Log tag built from the application-wide prefix.
     */
    public static String TAG_TEST = App.PREFIX_TAG_TEST + "Repository";


    /**
     * A null argument becomes a new empty list; any other list is stored by reference.
     */
    public static void setmNavigationMenuItemsCurrentProject(List<CustomDrawerItem> mNavigationMenuItemsCurrentProject) {
        if (mNavigationMenuItemsCurrentProject == null) Repository.mNavigationMenuItemsCurrentProject = new ArrayList<>();
        else Repository.mNavigationMenuItemsCurrentProject = mNavigationMenuItemsCurrentProject;
    }

    public static List<CustomDrawerItem> getmNavigationMenuItemsCurrentProject() {
        if (mNavigationMenuItemsCurrentProject == null) mNavigationMenuItemsCurrentProject = new ArrayList<>();
        return mNavigationMenuItemsCurrentProject;
    }

    public static void setMenuItems(List<Category> arrayOfMenu) {
        if (arrayOfMenu == null) Repository.mCategories = new ArrayList<>();
        else Repository.mCategories = arrayOfMenu;
    }

    public static List<Category> getMenuItems() {
        if (mCategories == null) mCategories = new ArrayList<>();
        return mCategories;
    }

    /**
     * Keeps only categories whose display flag is set, in menu order. Positions in this filtered
     * list are the indexes used by getMenuItemByIndex and the categoryNumber values written by
     * getCatalogItems.
     */
    public static List<Category> getMenuCategories() {
        List<Category> categories = new ArrayList<>();
        List<Category> items = getMenuItems();
        for (int i = 0; i < items.size(); i++){
            Category category = items.get(i);
            if (category.isDispayOnMainScreen()) categories.add(category);
        }

        return categories;
    }

    /**
     * Products of visible categories only, concatenated in category order; a product listed in two
     * categories appears twice.
     */
    public static List<ProductItem> getAllProducts(){
        List<Category> categories = getMenuCategories();
        List<ProductItem> products = new ArrayList<>();
        for (Category category : categories){
            products.addAll(category.getProductItemList());
        }
        return products;
    }

    public static Category getMenuItemByIndex(int index) {
        List<Category> categories = getMenuCategories();
        // An index that is negative or past the end gives null instead of throwing; with 3 visible
        // categories, index 3 returns null.
        if (index >= categories.size() || index < 0) return null;
        return categories.get(index);
    }

    /**
     * Searches only visible categories, so the id of a hidden category returns null.
     */
    public static Category getCategoryById(int categoryID){
        List<Category> categories = getMenuCategories();
        for (int i = 0; i < categories.size(); i++){
            Category category = categories.get(i);
            if (categoryID == category.getId()) return category;
        }

        return null;
    }

    /**
     * Unlike the category lookups, this scans every category, hidden ones included, and returns
     * the first product with the id.
     */
    public static ProductItem getProductFromMenuById(int productID){
        for(Category category : getMenuItems()){
            for (ProductItem product : category.getProductItemList()){
                if (product.getId() == productID){
                    return product;
                }
            }
        }
        return null;
    }

    public static List<ConstructorItem> getConstructorsList() {
        Log.d(TAG_TEST, "begin getConstructorsList"); //TODO debug
        if (mConstructorsList == null) mConstructorsList = new ArrayList<>();
        return mConstructorsList;
    }

    /**
     * Before storing, points each SectionCell back to the Section that contains it, so a cell can
     * reach its section later; the list itself is stored by reference.
     */
    public static void setConstructorsList(List<ConstructorItem> constructorsList) {
        if (constructorsList == null) mConstructorsList = new ArrayList<>();
        else{
            for(ConstructorItem item : constructorsList){
                for (Section section : item.getSectionsList()) {
                    for (SectionCell cell : section.getCellsListOfSection()){
                        cell.setParentSection(section);
                    }
                }
            }
            Repository.mConstructorsList = constructorsList;
        }
    }

    public static ConstructorItem getConstructorById(int itemID) {
        Log.d(TAG_TEST, "begin getConstructorById"); //TODO debug

        for (ConstructorItem item : getConstructorsList()) {
            if (item.getId() == itemID) {
                return item;
            }
        }
        return null;
    }

    /**
     * Null is stored as is; the matching getter turns it into an empty list on the next access.
     */
    public static void setModGroupList(List<ModGroupItem> modGroupList) {
        Repository.modGroupItemsList = modGroupList;
    }

    public static List<ModGroupItem> getModGroupList() {
        if(modGroupItemsList == null) modGroupItemsList = new ArrayList<>();
        return modGroupItemsList;
    }

    public static ModGroupItem getModGroupById(int itemID) {
        for (ModGroupItem item : getModGroupList()) {
            if (item.getId() == itemID) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same null handling as the other plain setters: a null argument is later read as an empty
     * list.
     */
    public static void setModsList(List<ModItem> modList) {
        Repository.modItemsList = modList;
    }

    public static List<ModItem> getModsList() {
        if (modItemsList == null) modItemsList = new ArrayList<>();
        return modItemsList;
    }

    public static void setPromoItemsList(List<ProductItem> promoItems) {
        Repository.promoItemsList = promoItems;
    }

    public static List<ProductItem> getPromoItemsList() {
        if (promoItemsList == null) promoItemsList = new ArrayList<>();
        return promoItemsList;
    }

    public static ProductItem getPromoItemById(int itemID) {
        return getPromoItemsList()
                .stream()
                .filter(item -> item.getId() == itemID)
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns clones of the matching mods, so callers can change them without touching the cached
     * list. equals compares the boxed Integer ids by value. The break adds each mod at most once:
     * a mod with groups [3, 7, 7] and groupId 7 yields one clone.
     */
    public static List<ModItem> getModsListByGroupId(Integer groupId){
        List<ModItem> result = new ArrayList<>();
        List<ModItem> allMods = getModsList();
        for (ModItem mod : allMods) {
            List<Integer> arrayOfGroups = mod.getGroups();
            for (Integer groupID : arrayOfGroups) {
                if (groupID.equals(groupId)) {
                    result.add(mod.clone());
                    break;
                }
            }
        }
        return result;
    }

    public static List<Region> getRegions() {
        if (regions == null) regions = new ArrayList<>();
            return regions;
    }

    public static void setRegions(List<Region> regions) {
        Repository.regions = regions;
    }

    public static List<PointSelfDelivery> getPointsSelfDelivery() {
        if (pointsSelfDelivery == null) pointsSelfDelivery = new ArrayList<>();
        return pointsSelfDelivery;
    }

    /**
     * Stored by reference; reading back through the getter means a null argument counts as an
     * empty list.
     */
    public static void setPointsSelfDelivery(List<PointSelfDelivery> pointsSelfDelivery) {
        Repository.pointsSelfDelivery = pointsSelfDelivery;

        // Exactly one point is set as the basket's pickup point automatically; with none or
        // several, the basket is left unchanged.
        if (getPointsSelfDelivery().size() == 1)

            App.getBasket().setPickupPoint(getPointsSelfDelivery().get(0));
    }

    public static PointSelfDelivery getPointSelfDeliveryByID (int ID) {
        return getPointsSelfDelivery()
                .stream()
                .filter(item -> (item.getId() == ID))
                .findFirst()
                .orElse(null);
    }


    /**
     * First stock with the id, or null.
     */
    public static StockItem getStockByID(int id) {
        for (StockItem item : getStocks()) {
            if (item.getId() == id) return item;
        }
        return null;
    }

    public static List<StockItem> getStocks() {
        if (stocks == null) stocks = new ArrayList<>();
        return stocks;
    }

    public static void setStocks(List<StockItem> stocksSet) {
        if (stocksSet == null) stocks = new ArrayList<>();
        else stocks = stocksSet;
    }

    // flat catalog list: per visible category its header, constructors, products and a closing divider
    public static List<CatalogItem> getCatalogItems(){
        // The cached objects are changed in place: item type, category id and the position i among
        // visible categories are written into them, and the same instances are added to the
        // result.
        List<CatalogItem> items = new ArrayList<>();
        List<Category> categories = getMenuItems().stream().filter(Category::isDispayOnMainScreen).collect(Collectors.toList());
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            category.setItemType(CatalogItem.TYPE_CATEGORY);
            category.setCategoryID(category.getId());
            category.setCategoryNumber(i);
            items.add(category);
            for (ConstructorSimple constructor : category.getConstructorSimpleList()){
                // Constructors get the type and the position but no category id.
                constructor.setItemType(CatalogItem.TYPE_CONSTRUCTOR);
                constructor.setCategoryNumber(i);
                items.add(constructor);
            }
            for (ProductItem product : category.getProductItemList()){
                product.setItemType(CatalogItem.TYPE_PRODUCT);
                product.setCategoryID(category.getId());
                product.setCategoryNumber(i);
                items.add(product);
            }

            // With visible categories A (one constructor, two products) and B (one product), the
            // result is A, constructor, product, product, divider, B, product, divider: eight
            // items, numbered 0 for A's and 1 for B's.
            CatalogItem divider = new CatalogItem(CatalogItem.TYPE_DIVIDER, category.getId(), i);
            items.add(divider);
        }

        return items;
    }

    public static List<OrderInfo> getOrders() {
        if (orders == null) orders = new ArrayList<>();
        return orders;
    }

    /**
     * First order with the id, or null.
     */
    public static OrderInfo getOrderById(int orderID){
        return getOrders().stream()
                .filter(order -> order.getId() == orderID)
                .findFirst().orElse(null);
    }

    /**
     * Null is kept; getOrders then starts a new empty list.
     */
    public static void setOrders(List<OrderInfo> orders) {
        Repository.orders = orders;
    }

    public static boolean isLoaded = false;
}
