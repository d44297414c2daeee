/*
 * Keeps an order in memory in four collections: ordinary products with modifiers, additional
 * products, constructor-built items and an optional accessory list. It also holds order-level
 * settings such as region, pickup point, promo code, gift message, cutlery count and a session id.
 * Add methods merge a repeated product into its existing row by raising the count, and decrement
 * methods drop a row once its count falls to zero or below the product's minimum. getBasketObject
 * and getBasketJsonForParams turn the contents into outgoing payloads. The update methods and
 * setSupplyAdditionalProductsList reconcile rows with product lists passed in by the caller.
 * accessories starts as null and is reset to null by clear, so it must be set, or
 * updateAccessories called, before any method that iterates it without a null check.
 */
package ru.dalnedor.otf.core;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import ru.dalnedor.otf.core.model.AdditionalCategory;
import ru.dalnedor.otf.core.model.AdditionalProduct;
import ru.dalnedor.otf.core.model.BasketConstructor;
import ru.dalnedor.otf.core.model.BasketItem;
import ru.dalnedor.otf.core.model.BasketObject;
import ru.dalnedor.otf.core.model.BasketProduct;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.PointSelfDelivery;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.ProductItemSimple;
import ru.dalnedor.otf.core.model.ProductType;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.model.Section;
import ru.dalnedor.otf.core.model.SectionCell;
import ru.dalnedor.otf.core.model.SimpleModItem;

/** Класс реализует функции Корзины */

// ! Методы по обращению с корзиной

public class Basket {
    /**
     * Log tag: the shared test prefix followed by this class's simple name, used by every Log.d
     * call below.
     */
    private String TAG_TEST = App.PREFIX_TAG_TEST + this.getClass().getSimpleName();

    private Region region; // регион заказа
    private String promoCode; // промокод
    private PointSelfDelivery pickupPoint; // точка самовывоза

    /**
     * Only written through its setter and reset by clear; nothing here computes it from the rows.
     */
    private float totalItemsCost; // сумма стоимости всех товаров

    /**
     * Exposed as getTotalPrice/setTotalPrice; like totalItemsCost it is stored, not derived from
     * the lists.
     */
    private float totalSumBasket; // общ. сумма корзины

    private String deliverySum; // стоимость доставки
    private String giftMessage; // сообщение к подарку

    /**
     * Null until getSessionID first creates it; clear replaces it with a fresh UUID right away.
     */
    private String sessionID; // идентификатор

    /**
     * Starts at 1, both in the constructor and after clear.
     */
    private int instrumentsCount; // кол-во приборов
    private boolean isApplyPromoCode; // признак применения промокода

    /**
     * A row is identified by product id plus its modifier set, so one product can occupy several
     * rows; each new row also gets a random row id that removeProductById and updateProducts match
     * on.
     */
    private List<BasketItem> mBasketList; // список товаров в Корзине
    /**
     * Rows here are merged by product id only; modifiers are ignored.
     */
    private List<BasketItem> mBasketAdditionProductList; // список дополнительных блюд в Корзине

    /**
     * Entries are matched by getTempIdProduct rather than by their own id.
     */
    private List<ConstructorItem> constructorsList; // список экземпляров ConstructorItem

    /**
     * Null means no accessory list at all; getBasketObject keeps that distinct from an empty list
     * by sending null.
     */
    private List<BasketItem> accessories;
    /**
     * Categories whose products supply the price strings for rows in mBasketAdditionProductList.
     */
    private List<AdditionalCategory> supplyAdditionalProductsList; // список категорий дополнительных продуктов

    /**
     * Every list except accessories starts empty, and sessionID stays null until first requested.
     */
    public Basket() {
        this.promoCode = "";
        this.totalSumBasket = 0;
        this.deliverySum = "";
        this.giftMessage = "";
        this.instrumentsCount = 1;
        this.accessories = null;
        this.mBasketList = new ArrayList<>();
        this.mBasketAdditionProductList = new ArrayList<>();
        this.supplyAdditionalProductsList = new ArrayList<>();
        this.constructorsList = new ArrayList<>();
    }

    //Геттеры и сеттеры
    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public Region getRegion() {
        return region;
    }

    public PointSelfDelivery getPickupPoint() {
        return pickupPoint;
    }

    public void setPickupPoint(PointSelfDelivery pickupPoint) {
        this.pickupPoint = pickupPoint;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public boolean isApplyPromoCode() {
        return isApplyPromoCode;
    }

    public void setApplyPromoCode(boolean applyPromoCode) {

        isApplyPromoCode = applyPromoCode;
    }

    /**
     * Lazy creation means every getBasketObject call carries the same id until clear issues a new
     * one.
     */
    public String getSessionID() {
        if (sessionID == null) {
            sessionID = UUID.randomUUID().toString();
        }
        return sessionID;
    }

    public float getTotalPrice() {

        return totalSumBasket;
    }

    public void setTotalPrice(float totalSumBasket) {

        this.totalSumBasket = totalSumBasket;
    }

    public String getDeliverySum() {
        return deliverySum;
    }

    public void setDeliverySum(String deliverySum) {

        this.deliverySum = deliverySum;
    }

    public String getGiftMessage() {
        return giftMessage;
    }

    public void setGiftMessage(String giftMessage) {
        this.giftMessage = giftMessage;
    }

    /**
     * The lazy null guard keeps callers and the loops below from ever receiving null.
     */
    public List<ConstructorItem> getConstructorsList() {
        if (constructorsList == null) {
            constructorsList = new ArrayList<>();
        }
        return constructorsList;

    }

    /** добавить элемент конструктора в корзину */
    public void addConstructorItem(ConstructorItem constructorItem) {
        // Appends a new entry every time, with no merging by temp id, and logs a single statistics
        // event.
        getConstructorsList().add(constructorItem);
        Statistics.logConstructorAddedToCart(constructorItem);
    }

    /**
     * A count below 1 is ignored. Otherwise one entry carrying the whole count is stored, and one
     * event is logged per unit: count 3 gives one list entry with count 3 and three log calls.
     */
    public void addConstructorItem(ConstructorItem constructorItem, int count) {
        if (count < 1) return;
        constructorItem.setCount(count); // одна позиция с количеством, а не count ссылок на один объект
        getConstructorsList().add(constructorItem);
        for(int i = 0; i < count; i++) {
            Statistics.logConstructorAddedToCart(constructorItem);
        }
    }

    public List<BasketItem> getAccessories() {
        return accessories;

    }

    public void setAccessories(List<BasketItem> accessories) {
        this.accessories = accessories;
    }

    // установка дополнительных блюд
    public void setSupplyAdditionalProductsList(List<AdditionalCategory> supplyAdditionalProductsList) {
        // Null is replaced by an empty list so the loop below and getSupplyAdditionalProductsList
        // never meet null.
        if (supplyAdditionalProductsList == null) {
            this.supplyAdditionalProductsList = new ArrayList<>();
        } else {
            this.supplyAdditionalProductsList = supplyAdditionalProductsList;
        }

        // один продукт может встречаться в нескольких категориях,
        // поэтому ищем его в каждой категории и выставляем цену
        for (BasketItem itemBasket: getListAdditionalGoods()) {
            // Every category is scanned for every additional row, and isFind is reset per
            // category. A product listed in several categories is therefore repriced once per
            // category, and the last matching category's price is the one kept.
            for (AdditionalCategory category: this.supplyAdditionalProductsList) {
                boolean isFind = false;
                for (ProductItemSimple productItemAddition: category.getProductList()) {
                    // Ids are compared as ints; the break that follows stops only the search
                    // within the current category.
                    if (productItemAddition.getId() == itemBasket.getProductItem().getId()) {
                        itemBasket.setTotalPrice(productItemAddition.getPriceDescription());
                        isFind = true;
                    }
                    if (isFind)
                        break;
                }
            }
        }
    }

    public List<AdditionalCategory> getSupplyAdditionalProductsList() {
        if (supplyAdditionalProductsList == null) {
            supplyAdditionalProductsList = new ArrayList<>();
        }
        return supplyAdditionalProductsList;
    }

    // Метод получения списка товаров из корзины
    public List<BasketItem> getListGoods() {
        if (mBasketList == null) {
            mBasketList = new ArrayList<>();
        }
        return mBasketList;
    }

    // Метод получения списка дополнительных товаров в корзине
    public List<BasketItem> getListAdditionalGoods() {
        if (mBasketAdditionProductList == null) {
            mBasketAdditionProductList = new ArrayList<>();
        }
        return mBasketAdditionProductList;
    }


    // Метод добавления ProductItemSimple
    public void addProduct(ProductItemSimple item, int count) {
        // Null is rejected before wrapping; anything else is wrapped in a ProductItem and goes
        // through the merge logic of the overload below.
        if (item == null)
            throw new NullPointerException("Basket: add product == null");
        else {
            ProductItem productItem = new ProductItem(item);
            addProduct(productItem, count);
        }
    }



    /** метод добавить продукт в корзину с учетом модификаторов (дубль не добавляется, а увеличивается кол-во) */
    public void addProduct(ProductItem productItem, int count) {
        // This count-multiplied price is used only as the constructor argument; a new row has its
        // price overwritten below, and a merged row discards the object entirely.
        float totalPriceProduct = productItem.getPrice() * count;
        String totalPriceProductStr = Utils.formatMoney(totalPriceProduct);

        BasketItem basketItem  = new BasketItem(productItem, count, totalPriceProductStr);
        // Statistics are logged per unit before the merge check, so adding to an existing row is
        // counted too.
        for (int i = 0; i < count; i++) {
            Statistics.logProductAddedToCart(productItem);
        }
        int idProduct = productItem.getId();
        boolean isFind = false;
        list:
        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem bItem = mBasketList.get(i);
            ProductItem pItem = bItem.getProductItem();
            // если товар  тем же ID с тем же  модификатором, то увеличить кол-во
            if (pItem.getId() == idProduct && bItem.isEqualsModifiers(productItem.getSelectedModifiers())) {
                // A merge changes only the count; the row's stored price string stays as it was
                // when the row was created.
                bItem.count += count;
                isFind = true;
                break list;
            }
        }
        if (!isFind) {
            // The random row id is what updateProducts later compares with getGeneratedID from
            // returned data.
            basketItem.setId((new Random()).nextInt());

            basketItem.setModifiersList(productItem.getSelectedModifiers());

            // The count is raised to the product's minimum: requesting 1 of a product with minimal
            // count 2 stores 2.
            basketItem.setCount(Math.max(count, productItem.getMinimalCount()));

            // The stored price is one unit plus modifiers, not multiplied by count: price 300 with
            // a modifier of count 2 at 50 gives 300 + 2×50 = 400.
            float priceProductTotal = productItem.getPrice();
            for (SimpleModItem modItem: basketItem.getModifiersList()) {
                priceProductTotal += modItem.getCount() * modItem.getPrice();
            }
            basketItem.setTotalPrice(Utils.formatMoney(priceProductTotal));
            mBasketList.add(basketItem);
        }
    }

    // добавить в корзину аксессуар
    public void addAccessory(ProductItem productItem, int count) {
        // Same merge and pricing rules as addProduct, but into accessories, which must already be
        // non-null. No random row id is assigned here.
        float totalPriceProduct = productItem.getPrice() * count;
        String totalPriceProductStr = Utils.formatMoney(totalPriceProduct);
        BasketItem basketItem;
        basketItem = new BasketItem(productItem, count, totalPriceProductStr);
        for (int i = 0; i < count; i++) {
            Statistics.logProductAddedToCart(productItem);
        }
        int idProduct = productItem.getId();
        boolean isFind = false;
        list:
        for (int i = 0; i < accessories.size(); i++) {
            BasketItem bItem = accessories.get(i);
            ProductItem pItem = bItem.getProductItem();
            // если товар 1) тем же ID с тем же 2) модификатором, то увеличить кол-во
            if (pItem.getId() == idProduct && bItem.isEqualsModifiers(productItem.getSelectedModifiers())) {
                bItem.count += count;
                isFind = true;
                break list;
            }
        }
        if (!isFind) {
            basketItem.setModifiersList(productItem.getSelectedModifiers());
            basketItem.setCount(Math.max(count, productItem.getMinimalCount()));
            float priceProductTotal = productItem.getPrice();
            for (SimpleModItem modItem: basketItem.getModifiersList()) {
                priceProductTotal += modItem.getCount() * modItem.getPrice();
            }
            basketItem.setTotalPrice(Utils.formatMoney(priceProductTotal));
            accessories.add(basketItem);
        }
    }

    //  добавить ДОПОЛНИТЕЛЬНЫЙ продукт в корзину
    public void addAdditionalProduct(ProductItem productItem, int count) {
        // Merges by product id only. A merge recomputes the row price as the new unit price times
        // the accumulated count: an existing count of 2, plus 1 more at 40, gives count 3 and 120,
        // formatted.
        float totalPriceProduct = productItem.getPrice() * count;
        String totalPriceProductStr = Utils.formatMoney(totalPriceProduct);
        Log.d(TAG_TEST, "totalPriceProduct: " + totalPriceProductStr);
        BasketItem basketItem;
        basketItem = new BasketItem(productItem, count, totalPriceProductStr);
        for (int i = 0; i < count; i++) {
            Statistics.logAdditionalProductAddedToCart(productItem);
        }
        int idProduct = productItem.getId();
        boolean isFind = false;
        Log.d(TAG_TEST, "В корзине добавок уже элементов: " + mBasketAdditionProductList.size() + ". Добавить надо id: " + idProduct);
        list:
        for (int i = 0; i < mBasketAdditionProductList.size(); i++) {
            BasketItem bItem = mBasketAdditionProductList.get(i);
            ProductItem pItem = bItem.getProductItem();
            // если товар  тем же ID, то увеличить кол-во и сменить цену
            if (pItem.getId() == idProduct) {
                Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + pItem.getId());
                isFind = true;
                bItem.count += count;
                bItem.setTotalPrice(Utils.formatMoney(productItem.getPrice() * bItem.count));
                break list;
            }
        }
        if (!isFind) {
            // A new row keeps the price string built above from the requested count, while its
            // count is raised to the product's minimum.
            basketItem.setCount(Math.max(count, productItem.getMinimalCount()));
            mBasketAdditionProductList.add(basketItem);
            Log.d(TAG_TEST, "В корзине дополнительных продуктов уже элементов: " + mBasketAdditionProductList.size());
        }
    }

    //  добавить ДОПОЛНИТЕЛЬНЫЙ продукт в корзину
    public void addAdditionalProduct(ProductItemSimple item, int count) {
        // Wraps the simple item and marks it as an additional product before the merge logic runs.
        ProductItem productItem = new ProductItem(item);
        productItem.setProductType(ProductType.ADDITIONAL_PRODUCT);
        addAdditionalProduct(productItem, count);
    }

    // удалить все продукты по id (из списка стандартных продуктов и конструктора)
    public void removeProductById(int id) {
        // The value is tried as a row id, then as a constructor temp id, then as a product id, so
        // callers may pass either a row id or a product id. Every match in each pass is removed.
        if (mBasketList == null) {
            return;
        }
        // Collection.removeIf exists only from API 24 (N); older devices use Iterator.remove,
        // which avoids ConcurrentModificationException while walking the list. Both branches run
        // the same three passes in the same order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBasketList.removeIf(item -> item.getId() == id);

            constructorsList.removeIf(item -> item.getTempIdProduct() == id);

            mBasketList.removeIf(item -> item.getProductItem().getId() == id);

        } else {
            Iterator<BasketItem> it = mBasketList.iterator();
            while (it.hasNext()) {
                BasketItem bItem = it.next();
                if (bItem.getId() == id) {
                    it.remove();
                }
            }
            Iterator<ConstructorItem> itConstructor = constructorsList.iterator();
            while (itConstructor.hasNext()) {
                ConstructorItem bItem = itConstructor.next();
                if (bItem.getTempIdProduct() == id) {
                    itConstructor.remove();
                }
            }
            it = mBasketList.iterator();
            while (it.hasNext()) {
                BasketItem bItem = it.next();
                if (bItem.getProductItem().getId() == id) {
                    it.remove();
                }
            }
        }
    }

    // удалить ДОПОЛНИТЕЛЬНЫЕ продукты по id
    public void removeAdditionalProductById(int id) {
        // Matches BasketItem row ids, not product ids, using the same API-level split as
        // removeProductById.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBasketAdditionProductList.removeIf(item -> item.getId() == id);
        } else {
            Iterator<BasketItem> it = mBasketAdditionProductList.iterator();
            while (it.hasNext()) {
                BasketItem bItem = it.next();
                if (bItem.getId() == id) {
                    it.remove();
                }
            }
        }
    }

    // удалить аксессуары по id
    public void removeAccessoryById(int id) {

        // Requires accessories to be non-null; matches row ids.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            accessories.removeIf(item -> item.getId() == id);
        } else {
            Iterator<BasketItem> it = accessories.iterator();
            while (it.hasNext()) {
                BasketItem bItem = it.next();
                if (bItem.getId() == id) {
                    it.remove();
                }
            }
        }

    }

    // Метод удаления продукта по ID с учетом модификаторов
    public void removeProductByIdWithModifiers(int id, List<SimpleModItem> modifiers) {
        // Only rows whose product id and modifier set both match are removed, by index while
        // walking forward.
        if (mBasketList == null) {
            return;
        }
        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem bItem = mBasketList.get(i);
            ProductItem pItem = bItem.getProductItem();
            if (pItem.getId() == id) {
                if (bItem.isEqualsModifiers(modifiers)) {
                    mBasketList.remove(i);
                }
            }
        }
    }


    // Очистить корзину полностью
    public void clear() {
        // The lists are emptied in place, so references callers already hold see the empty
        // contents. accessories goes back to null, the other settings return to their constructor
        // defaults, and a new session id is issued at once.
        getListGoods().clear();
        getListAdditionalGoods().clear();
        accessories = null;
        getConstructorsList().clear();
        region = null;
        pickupPoint = null;
        promoCode = "";
        isApplyPromoCode = false;
        totalSumBasket = 0;
        deliverySum = "";
        giftMessage = "";
        totalItemsCost = 0;
        instrumentsCount = 1;
        sessionID = UUID.randomUUID().toString();
    }


    /** получить общ. кол-во позиций в корзине (не число id, а сами позиции складываются) */
    public int getCountProducts() {
        // Counts rows, not units: one product row with count 3 plus one additional row with count
        // 2 gives 2. Accessories are not included.
        return mBasketList.size() + mBasketAdditionProductList.size() + getConstructorsList().size();
    }

    public int getCountProductItemsById(int idProduct) {

        Log.d(TAG_TEST, "begin getCountProductItemsById");

        // Returns the count of the first row with this product id; other modifier variants of the
        // same product are not summed. updateProducts relies on a zero result to decide whether to
        // add an item.
        for (BasketItem itemBasket: mBasketList) {
            if (itemBasket.getProductItem().getId() == idProduct) {
                return itemBasket.getCount();
            }
        }
        return 0;
    }
    public int getCountAccessoriesItemsById(int idProduct) {

        Log.d(TAG_TEST, "begin getCountProductItemsById");


        // Requires accessories to be non-null.
        for (BasketItem accessoryItem: accessories) {
            if (accessoryItem.getProductItem().getId() == idProduct) {
                return accessoryItem.getCount();
            }
        }
        return 0;
    }

    //  Установить кол-во одного продукта в корзине по ИД.
    // при нулевом количестве позиция удаляется полностью
    public void setProductCountByID(int idProduct, int count) {
        // Only the first main-list row with this product id is changed. Failing that, the first
        // constructor entry with this temp id is changed. A count of 0 removes the row; any other
        // value, negative included, is stored as given, without the minimum-count check that the
        // add methods apply.
        for (int i = 0; i < mBasketList.size(); i++) {
            if (mBasketList.get(i).getProductItem().getId() == idProduct) {
                if (count == 0) {
                    mBasketList.remove(i);
                } else {
                    mBasketList.get(i).setCount(count);
                }
                return;
            }
        }
        //  временный id может быть только у продукта из конструктора
        for (int i = 0; i < constructorsList.size(); i++) {
            if (constructorsList.get(i).getTempIdProduct() == idProduct) {
                if (count == 0) {
                    constructorsList.remove(i);
                } else {
                    constructorsList.get(i).setCount(count);
                }
                return;
            }
        }
    }
    //  Установить кол-во одного аксессуара в корзине по ИД.
    // при нулевом количестве позиция удаляется полностью
    public void setAccessoryCountByID(int idProduct, int count) {
        // Requires accessories to be non-null; same first-match and zero-removes rules as
        // setProductCountByID.
        for (int i = 0; i < accessories.size(); i++) {
            if (accessories.get(i).getProductItem().getId() == idProduct) {
                if (count == 0) {
                    accessories.remove(i);
                } else {
                    accessories.get(i).setCount(count);
                }
                return;
            }
        }
    }

    //  Установить кол-во одного  ДОПОЛНИТЕЛЬНОГО продукта в корзине по ИД.
    // добавки удаляются полностью
    public void setAdditionalProductCountByID(int idProduct, int count) {
        // Same first-match and zero-removes rules, applied to additional products by product id.
        for (int i = 0; i < mBasketAdditionProductList.size(); i++) {
            if (mBasketAdditionProductList.get(i).getProductItem().getId() == idProduct) {
                if (count == 0) {
                    mBasketAdditionProductList.remove(i);
                } else {
                    mBasketAdditionProductList.get(i).setCount(count);
                }
                return;
            }
        }
    }

    public int getCountAdditionalProductItemsById(int idProduct) {

        Log.d(TAG_TEST, "begin getCountAdditionalProductItemsById");

        for (BasketItem itemBasket: mBasketAdditionProductList) {
            if (itemBasket.getProductItem().getId() == idProduct) {
                return itemBasket.getCount();
            }
        }
        return 0;
    }

    // получить в текстовом виде общ. кол-во товаров в корзине
    // шаблон (количество товар_чтото(ов)), чтобы использовать в интерфейсе
    public String getTextCountProducts() {
        // Uses getCountItems, the unit total, and applies Russian plural endings. 0 yields an
        // empty string. 1 gives "товар", 2–4 give "товара", and 5–20 give "товаров".
        int countProducts = getCountItems();
        String str = "";
        if (countProducts > 0) {
            str = countProducts + " товар";
            if (countProducts > 0 && countProducts <= 20) {
                if (countProducts == 2 || countProducts == 3 || countProducts == 4)
                    str += "а";
                if (countProducts > 4)
                    str += "ов";
            }
            else if (countProducts > 20) {
                // Above 20, the last two digits decide if they are 11–14; otherwise the last digit
                // does. 112 keeps 12 and gets "ов". 21 reduces to 1 and gets no suffix. 22 gets
                // "а". 30 reduces to 0 and gets "ов".
                countProducts = Math.abs(countProducts) % 100;
                if (countProducts < 11 || countProducts > 14) countProducts = countProducts % 10;
                if (countProducts == 2 || countProducts == 3 || countProducts == 4)
                    str += "а";
                if (countProducts > 4 || countProducts == 0)
                    str += "ов";
            }
        }
        return str;
    }

    //  собираем объект корзины для отправки
    public BasketObject getBasketObject() {
        // Each list is copied into new BasketProduct or BasketConstructor lists, so the payload
        // does not share lists with the basket. getSessionID creates the session id here if it is
        // still missing.
        BasketObject basketObject = new BasketObject();
        basketObject.setAppId(App.getAppID());
        basketObject.setSessionID(getSessionID()); // ИД сессии

        if (getRegion() != null) {
            basketObject.setRegionID(getRegion().getId());
        }
        // promoCode must be non-null: the constructor and clear set it to "", but a null passed to
        // setPromoCode would make this throw.
        if (!promoCode.isEmpty()) {
            basketObject.setPromoCode(promoCode);
        }

        List<BasketProduct> products = new ArrayList<>();
        for (BasketItem basketItem : mBasketList) {
            products.add(new BasketProduct(basketItem));
        }
        basketObject.setProducts(products);

        List<BasketProduct> addProducts = new ArrayList<>();
        for (BasketItem basketItem : getListAdditionalGoods()) {
            addProducts.add(new BasketProduct(basketItem));
        }
        basketObject.setAdditionalProducts(addProducts);

        List<BasketConstructor> basketConstructors = new ArrayList<>();
        for (ConstructorItem constructorItem : getConstructorsList()) {
            basketConstructors.add(new BasketConstructor(constructorItem));
        }
        basketObject.setConstructors(basketConstructors);

        // A null accessory list is sent as null, while an existing but empty list is sent as an
        // empty list.
        if (getAccessories() == null) {
            basketObject.setAccessoryItems(null);
        } else {
            List<BasketProduct> accessoryItems = new ArrayList<>();
            for (BasketItem item : getAccessories()) {
                accessoryItems.add(new BasketProduct(item));
            }
            basketObject.setAccessoryItems(accessoryItems);
        }
    return basketObject;
    }

    //  генерим json-строки вида
    // {"idRegionDelivery":22,"promoCode":"Errrtt"}
    public JSONObject getBasketJsonForParams() {
        // Produces keys appID, optional idRegionDelivery and promoCode, productItems,
        // additionalProductItems, constructorItems and accessories. The four arrays are always
        // present, even when empty.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appID", App.getAppID()); // идентификатор приложения

        if (getRegion() != null) {
            jsonObject.put("idRegionDelivery", getRegion().getId());
        }

        if (!promoCode.equalsIgnoreCase("")) {
            jsonObject.put("promoCode", promoCode);
        }

        JSONArray jsonArrayGoods = new JSONArray();

        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem item = mBasketList.get(i);
            JSONObject itemObject = new JSONObject();
            itemObject.put("id", item.getProductItem().getId());
            itemObject.put("count", item.getCount());

            // Each main-list row carries its modifiers as id/count/name objects; additional
            // products and accessories below carry only id and count.
            JSONArray modifiersSimpleJson = new JSONArray();
            List<SimpleModItem> modifiers = item.getModifiersList();
            for (SimpleModItem modItem: modifiers) {
                JSONObject itemSimpleJson = new JSONObject();
                itemSimpleJson.put("id", modItem.getId());
                itemSimpleJson.put("count", modItem.getCount());
                itemSimpleJson.put("name", modItem.getName());
                modifiersSimpleJson.add(itemSimpleJson);
            }

            itemObject.put("modifiers", modifiersSimpleJson);
            jsonArrayGoods.add(itemObject);
        }
        jsonObject.put("productItems", jsonArrayGoods);

        // добавим дополнительные продукты
        JSONArray jsonArrayAdditionalProducts = new JSONArray();

        for (int i = 0; i < mBasketAdditionProductList.size(); i++) {
            BasketItem item = mBasketAdditionProductList.get(i);
            JSONObject itemObject = new JSONObject();
            itemObject.put("id", item.getProductItem().getId());
            itemObject.put("count", item.getCount());
            jsonArrayAdditionalProducts.add(itemObject);
        }
        jsonObject.put("additionalProductItems", jsonArrayAdditionalProducts);

        // добавим продукты заказанные в конструкторе
        JSONArray jsonArrayConstructorItem = new JSONArray();

        Log.d(TAG_TEST, "В конструкторе элементов: " + getConstructorsList().size());
        for (ConstructorItem item: getConstructorsList()) {
            JSONObject itemObject = new JSONObject();
            // For a constructor entry, "id" is its temp product id and "constructor_id" is the
            // constructor's own id.
            itemObject.put("id", item.getTempIdProduct()); // id из продуктов
            itemObject.put("constructor_id", item.getId()); // id самого конструктора

            itemObject.put("count", item.getCount());

            JSONArray jsonArrayProductItems = new JSONArray();
            // Only selected cells from every section are sent, each with its id and chosen
            // quantity.
            for (Section section: item.getSectionsList()) {
                List<SectionCell> sectionCells = section.getCellsListOfSection();
                for (SectionCell elem: sectionCells) {
                    if (elem.isSelected()) {
                        JSONObject itemProduct  = new JSONObject();
                        itemProduct.put("id", elem.getId());

                        itemProduct.put("count", elem.getCountProduct());
                        jsonArrayProductItems.add(itemProduct);
                        Log.d(TAG_TEST, "Добавлен продукт");
                    }
                }
            }

            itemObject.put("productItems", jsonArrayProductItems);
            jsonArrayConstructorItem.add(itemObject);
        }
        jsonObject.put("constructorItems", jsonArrayConstructorItem);

        // аксессуары
        JSONArray jsonArrayGoodsAccessories = new JSONArray();
        // The null check inside the loop condition makes a null accessory list produce an empty
        // array.
        for (int i = 0; accessories != null && i < accessories.size(); i++) {
            BasketItem item = accessories.get(i);
            JSONObject itemObject = new JSONObject();
            itemObject.put("id", item.getProductItem().getId());
            itemObject.put("count", item.getCount());
            jsonArrayGoodsAccessories.add(itemObject);
        }
        jsonObject.put("accessories", jsonArrayGoodsAccessories);

        return jsonObject;
    }

    /** Метод убавления записи из корзины */
    public void removeProductById(int productItemId, int count) {
        // Decrements the first row with this product id. If the result falls below the product's
        // minimum or reaches zero, removal goes through removeProductById(int), which matches the
        // value against row ids, constructor temp ids and product ids. For example, count 2 with
        // minimal 2, minus 1, leaves 1 < 2, so the product is removed.
        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem item = mBasketList.get(i);
            ProductItem pItem = item.getProductItem();
            if (pItem.getId() == productItemId) {
                Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + pItem.getId());
                item.count -= count;
                if (item.getCount() < pItem.getMinimalCount() || item.getCount() <= 0) {
                    removeProductById(productItemId);
                }
                break;
            }
        }
    }

    /** Метод убавления записи из корзины с учетом модификаторов*/
    public void removeProductByIdWithModifiers(int productId, List<SimpleModItem> modItemList, int count) {
        // Same as the overload above, but limited to the row with a matching modifier set; full
        // removal also checks modifiers, so other variants of the product stay.
        list:
        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem item = mBasketList.get(i);
            ProductItem pItem = item.getProductItem();

            if (pItem.getId() == productId && item.isEqualsModifiers(modItemList)) {
                item.count -= count;
                if (item.getCount() < pItem.getMinimalCount() || item.getCount() <= 0) {
                    removeProductByIdWithModifiers(productId, modItemList);
                }
                break list;
            }
        }
    }

    /** Удалить пр-т из списка дополнительных продуктов */
    public void removeProductByIdFromAdditionalProductsList(int productItemId, int count) {
        Log.d(TAG_TEST, "В корзине уже элементов: " + mBasketAdditionProductList.size() + ". Удалить надо " + productItemId + " в количестве " + count );

        // Unlike the main list, there is no minimum-count check here; only a count of zero or
        // below triggers removal, which is delegated to removeAdditionalProductById with the same
        // value.
        for (int i = 0; i < mBasketAdditionProductList.size(); i++) {
            BasketItem item = mBasketAdditionProductList.get(i);
            ProductItem pItem = item.getProductItem();
            if (pItem.getId() == productItemId) {
                Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + pItem.getId());
                item.count -= count;
                if (item.getCount() <= 0) {
                    removeAdditionalProductById(productItemId);
                }
                break;
            }
        }
    }

    /** получить список блюд, составленных в конструкторе */
    public List<BasketItem> getListConstructorProducts() {
        // Builds new BasketItems on every call; they are not stored, so changing them does not
        // affect the basket.
        List<BasketItem> constructorProducts = new ArrayList<>();
        for (ConstructorItem constructorItem: getConstructorsList()) {
            ProductItem productTemp = new ProductItem();
            productTemp.setId(constructorItem.getTempIdProduct());

            // getIndexSectionForName is treated as 1-based: 2 selects the second section's name. 0
            // or an out-of-range value leaves the name part empty.
            int indexSection = constructorItem.getIndexSectionForName();
            indexSection--;
            String nameSection = "";
            if (indexSection > -1 && indexSection < constructorItem.getSectionsList().size()) {
                nameSection = constructorItem.getSectionsList().get(indexSection).getName();
            }
            productTemp.setName(String.format("%1$s %2$s %3$s", constructorItem.getTextStart(), nameSection, constructorItem.getTextEnd()));
            productTemp.setImgUrl(constructorItem.getImgUrl());
            // Unit price comes from computeTotalSum. The row total is count times that sum: count
            // 2 with a sum of 150 gives 300, formatted.
            productTemp.setPrice(constructorItem.computeTotalSum());

            BasketItem basketItem  = new BasketItem();
            basketItem.productItem = productTemp;
            basketItem.count = constructorItem.getCount();

            float price = basketItem.getCount() * basketItem.getProductItem().getPrice();
            basketItem.setTotalPrice(Utils.formatMoney(price));

            constructorProducts.add(basketItem);
        }
        return constructorProducts;
    }

    /** Метод добавления продукта (из конструктора) */
    public void addConstructorProduct(ProductItem productItem, int count) {
        // Only raises the count of an existing constructor entry with this temp id; if none
        // matches, nothing is added.
        Log.d(TAG_TEST, "begin addConstructorProduct");

        if (productItem == null)
                throw new NullPointerException("Basket: add product == null");

        int idProduct = productItem.getId();
        List<ConstructorItem> constructorItemList = getConstructorsList();
        Log.d(TAG_TEST, "В корзине товаров конструктора уже элементов: " + constructorItemList.size() + ". Добавить надо id: " + idProduct);
        list:
        for (int i = 0; i < constructorItemList.size(); i++) {
            ConstructorItem constructorItem  = constructorItemList.get(i);
            if (constructorItem.getTempIdProduct() == idProduct) {
                Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + idProduct);
                constructorItem.setCount(constructorItem.getCount() + count);
                break list;
            }
        }
    }

    /** получить кол-во продукта в конструкторе */
    public int getCountConstructorProductItemsById(int idProduct) {

        Log.d(TAG_TEST, "begin getCountConstructorProductItemsById");

        // Reads the field directly instead of calling getConstructorsList.
        for (ConstructorItem itemConstructor: constructorsList) {
            if (itemConstructor.getTempIdProduct() == idProduct) {
                return itemConstructor.getCount();
            }
        }
        return 0;
    }
    /** убрать продукт в конструкторе */
    //удаляет кол-во продукта
    public void removeConstructorProduct(int productItemId, int count) {
        // When the decremented count reaches zero or below, the entry is removed through the
        // single-argument overload.
        List<ConstructorItem> constructorItemList = getConstructorsList();
        Log.d(TAG_TEST, "В корзине уже элементов: " + constructorItemList.size() + ". Удалить надо " + productItemId + " в количестве " + count);
        list:
        for (int i = 0; i < constructorItemList.size(); i++) {
            ConstructorItem constructorItem  = constructorItemList.get(i);
            if (constructorItem.getTempIdProduct() == productItemId) {
                Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + productItemId);
                constructorItem.setCount(constructorItem.getCount() - count);
                if (constructorItem.getCount() <= 0)
                    removeConstructorProduct(productItemId);
                break list;
            }
        }
    }

    /** убрать продукт в конструкторе */
    // удаляет продукт из списка конструктора полностью
    public void removeConstructorProduct(int productItemId) {
        List<ConstructorItem> constructorItemList = getConstructorsList();
        if (constructorItemList == null) {
            return;
        }

        list:
        for (int i = 0; i < constructorItemList.size(); i++) {
            ConstructorItem item = constructorItemList.get(i);
            if (item.getTempIdProduct() == productItemId) {
                constructorItemList.remove(i);
            }
        }
    }

    /** получить кол-во элементов в сумме (основные, дополнительные и конструкторные продукты) */
    // только счет общ кол-ва
    public int getCountItems() {
        // Sums units across the main, additional and constructor lists; accessories are excluded.
        // Rows with counts 2 and 1, an additional row of 3 and a constructor item of 1 give 7. The
        // constructor part rebuilds its items through getListConstructorProducts on each call.
        int countItems = 0;
        for (BasketItem item: mBasketList) {
            countItems += item.getCount();
        }
        for (BasketItem item: mBasketAdditionProductList) {
            countItems += item.getCount();
        }
        for (BasketItem item: getListConstructorProducts()) {
            countItems += item.getCount();
        }
        return countItems;
    }

    public float getTotalItemsCost() {
        return totalItemsCost;
    }

    public void setTotalItemsCost(float totalItemsCost) {
        this.totalItemsCost = totalItemsCost;
    }

    public int getInstrumentsCount() {
        return instrumentsCount;
    }

    public void setInstrumentsCount(int instrumentsCount) {
        this.instrumentsCount = instrumentsCount;
    }

    /** обновляем все продукты */
    public void updateProducts(List<BasketProduct> basketProducts) {
        // Rows are matched to returned products by row id against getGeneratedID. A matched row
        // takes its count, price, modifiers and persistent flag from the returned data.
        List<Integer> basketItemsToRemove = new ArrayList<>();
        // обновляем найденные и собираем отсутствующие
        for (BasketItem basketItem: mBasketList) {
            boolean isFind = false;
            for (BasketProduct basketProduct: basketProducts) {
                if (basketItem.getId() == basketProduct.getGeneratedID()) {
                    basketItem.setCount(basketProduct.getCount());
                    basketItem.setTotalPrice(basketProduct.getPriceDescription());
                    basketItem.setModifiersList(basketProduct.getSelectedModifiers());
                    basketItem.setPersistent(basketProduct.isPersistent());
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                // Removal is deferred until after the loop, because removing from mBasketList
                // inside the for-each would throw ConcurrentModificationException.
                basketItemsToRemove.add(basketItem.getId()); // id строки: другой вариант того же товара остаётся
            }
        }
        // сначала удаляем отсутствующие, потом заполняем по возвращенным данным
        for (Integer itemId: basketItemsToRemove) {
            removeProductById(itemId);
        }

        // A returned product is added only when no row holds its product id. An entry with no name
        // is looked up as a promo item and marked persistent; otherwise a ProductItem is built
        // from the returned data. Going through addProduct gives each new row a fresh random id
        // and logs statistics.
        for (BasketProduct basketProduct: basketProducts) {
            if (getCountProductItemsById(basketProduct.getId()) == 0) {
                if (basketProduct.getName() == null || basketProduct.getName().isEmpty()) {
                    ProductItem promoItem = Repository.getPromoItemById(basketProduct.getId());
                    if (promoItem != null) {
                        promoItem.setPersistent(true);
                        addProduct(promoItem, basketProduct.getCount());
                    }
                } else {
                    ProductItem productItem = new ProductItem(basketProduct);
                    addProduct(productItem, basketProduct.getCount());
                }
            }
        }
    }

    public void updateAdditionalProducts(List<AdditionalCategory> supplyAdditionalProductsList) {
        // A null list empties the additional products by replacing the list with a new one.
        if (supplyAdditionalProductsList == null) {
            mBasketAdditionProductList = new ArrayList<>();
            return;
        }
        // обновление количества дополнительных продуктов
        for (AdditionalCategory item: supplyAdditionalProductsList) {
            for (AdditionalProduct itemProduct: item.getProductList()) {
                boolean isFind = false;

                // Entries with count 0 are skipped, so existing rows for them stay unchanged. Rows
                // missing from the supplied categories are not removed either.
                if (itemProduct.getCount() == 0) {
                    continue;
                }

                for (BasketItem itemBasket: mBasketAdditionProductList) {
                    if (itemProduct.getId() == itemBasket.getProductItem().getId()) { // если нашли такой, то обновить
                        isFind = true;
                        itemBasket.setCount(itemProduct.getCount());
                        itemBasket.setTotalPrice(itemProduct.getPriceDescription());
                        break;
                    }
                }
                // добавим если не нашли такой
                if (!isFind) {
                    // New rows go through addAdditionalProduct, so the minimum count applies and
                    // statistics are logged.
                    addAdditionalProduct(new ProductItem(itemProduct), itemProduct.getCount());
                }
            }
        }
    }

    public void updateAccessories(List<BasketProduct>  accessoryBasketProducts) {
        // A null list is treated as empty, which removes every existing accessory. Afterwards
        // accessories is always non-null.
        if (accessoryBasketProducts == null) {
            accessoryBasketProducts = new ArrayList<>();
        }

        if (accessories == null) {
            accessories = new ArrayList<>();
        }
        List<Integer> accessoryItemsToRemove = new ArrayList<>();
        // обновляем найденные и собираем отсутствующие
        for (BasketItem accessoryItem: accessories) {
            boolean isFind = false;
            for (BasketProduct basketProduct: accessoryBasketProducts) {
                // Accessories are matched by product id, whereas updateProducts matches by
                // generated row id.
                if (accessoryItem.getProductItem().getId() == basketProduct.getId()) {
                    accessoryItem.setCount(basketProduct.getCount());
                    accessoryItem.setTotalPrice(basketProduct.getPriceDescription());
                    accessoryItem.setPersistent(basketProduct.isPersistent());
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                // Removal by row id is deferred until after the loop for the same reason as in
                // updateProducts.
                accessoryItemsToRemove.add(accessoryItem.getId());
            }
        }

        // сначала удаляем отсутствующие, потом заполняем по возвращенным данным
        for (Integer itemId: accessoryItemsToRemove) {
            removeAccessoryById(itemId);
        }

        for (BasketProduct basketProduct: accessoryBasketProducts) {
            // ищем только отсутствующие в корзине
            if (getCountAccessoriesItemsById(basketProduct.getId()) == 0) {
                // Missing accessories are typed as ACCESSORY and added through addAccessory's
                // merge logic.
                ProductItem productItem = new ProductItem(basketProduct);
                productItem.setProductType(ProductType.ACCESSORY);
                addAccessory(productItem, basketProduct.getCount());
            }
        }
    }

    /**  Удалить все Бонусные  элементы из корзины */
    public boolean removeBonusItems() {
        // A row counts as a bonus when Repository.getPromoItemById returns an item for its product
        // id. The method returns true if at least one row was removed.
        boolean isRemoveElements = false;
        List<Integer> idItemsBonus = new ArrayList<>();
        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem item = mBasketList.get(i);
            ProductItem pItem = item.getProductItem();
            ProductItem productItemBasonus = Repository.getPromoItemById(pItem.getId());
            if (productItemBasonus != null) {
                idItemsBonus.add(i);
            }
        }
        // удаляем с конца, чтобы индексы оставшихся не сдвигались
        for (int j = idItemsBonus.size() - 1; j >= 0; j--) {
            // intValue() forces List.remove(int index); passing the Integer would call
            // remove(Object) and look for an equal element instead.
            mBasketList.remove(idItemsBonus.get(j).intValue());
            isRemoveElements = true;
        }
        return isRemoveElements;
    }
}
