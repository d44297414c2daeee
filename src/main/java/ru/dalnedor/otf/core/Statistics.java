/*
 * Sends analytics events to both Facebook App Events and Yandex AppMetrica. Each public method
 * logs locally, builds the data for its event and hands it to logFacebook and reportMetrica. Each
 * of those two catches RuntimeException, so an analytics failure never reaches the caller. The
 * three add-to-cart methods share logAddedToCart and differ only in the content-type constant and
 * where the price comes from. The currency code comes from getCurrencyCode, so both services get
 * the same code.
 */
package ru.dalnedor.otf.core;

import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.yandex.metrica.YandexMetrica;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.settings.LocalizationManager;

/**
 * События аналитики: Facebook App Events и Яндекс AppMetrica (если она включена в App)
 */
public class Statistics {

    private static final String TAG = "OTF_Statistics";

    /**
     * Custom event names; Facebook gets its own standard names for cart and purchase events, and
     * these names only for notifications.
     */
    private static final String EVENT_ADD_TO_CART = "add_to_cart";
    private static final String EVENT_NOTIFICATION_RECEIVED = "notification_received";
    private static final String EVENT_NOTIFICATION_OPENED = "notification_opened";
    private static final String EVENT_ORDER_CREATED = "order_created";

    /**
     * Content-type values that tell the three add-to-cart paths apart in both services.
     */
    private static final String CONTENT_PRODUCT = "product";
    private static final String CONTENT_ADDITIONAL_PRODUCT = "additional_product";
    private static final String CONTENT_CONSTRUCTOR = "constructor";

    public static void logConstructorAddedToCart(ConstructorItem item) {
        // A constructor item has no fixed price, so its computed total is reported.
        logAddedToCart(CONTENT_CONSTRUCTOR, item.getId(), item.getName(), item.computeTotalSum());
    }

    public static void logProductAddedToCart(ProductItem item) {
        logAddedToCart(CONTENT_PRODUCT, item.getId(), item.getName(), item.getPrice());
    }

    public static void logAdditionalProductAddedToCart(ProductItem item) {
        logAddedToCart(CONTENT_ADDITIONAL_PRODUCT, item.getId(), item.getName(), item.getPrice());
    }

    public static void logNotificationReceived() {
        Log.d(TAG, "Получено уведомление");
        logFacebook(logger -> logger.logEvent(EVENT_NOTIFICATION_RECEIVED));
        reportMetrica(EVENT_NOTIFICATION_RECEIVED, null);
    }

    public static void logNotificationOpened() {
        Log.d(TAG, "Открыто уведомление");
        logFacebook(logger -> logger.logEvent(EVENT_NOTIFICATION_OPENED));
        reportMetrica(EVENT_NOTIFICATION_OPENED, null);
    }

    public static void logOrderCreated(float totalPrice) {
        Log.d(TAG, "Оформлен заказ на сумму " + totalPrice);
        String currencyCode = getCurrencyCode();
        // Going through Float.toString gives the short decimal (99.9f becomes 99.9) rather than
        // the exact binary expansion new BigDecimal(float) would give. getInstance is given a code
        // that getCurrencyCode has already checked.
        logFacebook(logger -> logger.logPurchase(new BigDecimal(Float.toString(totalPrice)),
                Currency.getInstance(currencyCode)));
        Map<String, Object> params = new HashMap<>();
        // AppMetrica gets the raw float, not the BigDecimal.
        params.put("price", totalPrice);
        params.put("currency", currencyCode);
        reportMetrica(EVENT_ORDER_CREATED, params);
    }

    /**
     * One builder for all cart events, so Facebook and AppMetrica get the same type, ID, name,
     * price and currency; price goes to Facebook as the event's value to sum.
     */
    private static void logAddedToCart(String contentType, int id, String name, float price) {
        Log.d(TAG, "В корзину добавлен " + contentType + " " + id + " " + name);
        String currencyCode = getCurrencyCode();
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, String.valueOf(id));
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, name);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
        logFacebook(logger -> logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, price, bundle));

        Map<String, Object> params = new HashMap<>();
        params.put("type", contentType);
        params.put("id", id);
        params.put("name", name);
        params.put("price", price);
        params.put("currency", currencyCode);
        reportMetrica(EVENT_ADD_TO_CART, params);
    }

    /**
     * Takes a lambda so that both the logger lookup and the call run inside the try.
     */
    private static void logFacebook(Consumer<AppEventsLogger> event) {
        try {
            event.accept(App.getInstance().getFacebookLogger());
        } catch (RuntimeException e) {
            Log.w(TAG, "Facebook: не удалось отправить событие", e);
        }
    }

    /** AppMetrica активируется в App только при непустом app_metrica_key */
    private static void reportMetrica(String event, Map<String, Object> params) {
        try {
            // The key is read on every call; an empty key skips both reportEvent calls.
            if (App.getInstance().getString(R.string.app_metrica_key).isEmpty()) return;
            if (params == null) {
                // Events without parameters use the name-only overload.
                YandexMetrica.reportEvent(event);
            } else {
                YandexMetrica.reportEvent(event, params);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "AppMetrica: не удалось отправить событие", e);
        }
    }

    /** ISO-код валюты приложения, по умолчанию RUB */
    private static String getCurrencyCode() {
        // Currency.getInstance throws IllegalArgumentException for an unknown code and
        // NullPointerException for null, both RuntimeExceptions; "USD" stays "USD", while a symbol
        // such as "₽" falls back to "RUB".
        String code = LocalizationManager.getCurrency().getSymbolCode();
        try {
            return Currency.getInstance(code).getCurrencyCode();
        } catch (RuntimeException e) {
            return "RUB";
        }
    }
}
