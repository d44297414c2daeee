/*
 * Caches server-controlled app settings in the "param" preferences file. saveParameters takes one
 * GetControlSettingItemsResult and writes each flag, URL, number and the payment-type list under
 * its key constant. The getters read them back, each with a hard-coded default for keys never
 * written. Booleans, ints and strings use the matching SharedPreferences types, while the
 * payment-type list is stored as a Gson JSON array of enum ordinals that getPaymentTypes turns
 * back into PaymentTypeSettings values. saveParameters also hands the currency to
 * LocalizationManager and the work settings to WorkTimeManager. One static SharedPreferences
 * handle is opened lazily from the first Context and shared by every load and save.
 */
package ru.dalnedor.otf.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.component.DateTimePickerDialog;
import ru.dalnedor.otf.core.model.response.GetControlSettingItemsResult;

public class ParametersManager {

    /**
     * Name of the preferences file; every key below lives in this one file.
     */
    private final static String PREF_NAME = "param";

    /**
     * Set by whichever load or save runs first. Each helper repeats the null check, so callers
     * need no particular call order.
     */
    private static SharedPreferences sharedPreferences;

    public final static String PARAM_WORK_SETTINGS = "workSettings";
    /**
     * saveIntList writes this key as a JSON string, so reading it with loadInt or loadBoolean
     * would throw ClassCastException; only loadIntList reads it correctly.
     */
    public final static String PARAM_PAYMENT_TYPES = "paymentTypes";
    public final static String PARAM_CURRENCY = "currency";

    /**
     * Показывать поле ввода количества персон
     */
    public final static String PARAM_IS_SHOW_BLOCK_PERSONS = "isShowRowCountPersonsInBlankOrder";

    /**
     * Отображать блок подарка в корзине
     */
    public final static String PARAM_IS_SHOW_GIFT = "IsShowRowGift";

    /**
     * Показать блок выбора города в диалоге оформления доставки
     */
    public final static String PARAM_IS_SHOW_BLOCK_CITY = "isShowRowCityInBlankOrder";

    /**
     * Показать блок станций метро в диалоге оформления доставки
     */
    public final static String PARAM_IS_SHOW_BLOCK_METRO = "isShowRowMetroInBlankOrder";

    /**
     * URL страницы с геометрией зон доставки
     */
    public final static String PARAM_URL_ZONES_DELIVERY = "urlZonesDelivery";

    /**
     * URL страницы с информацие о точках самовывоза
     */
    public final static String PARAM_URL_PICKUP_POINTS = "urlPickupPoints";

    /**
     * Разрешить онлайн-оплату через банк Сбербанка
     */
    public final static String PARAM_IS_ENABLED_ONLINE_PAYMENT_SB = "isEnabledPaymentSB";

    /**
     * Адрес страницы успешной онлайн-оплаты
     */
    public final static String PARAM_URL_PAGE_SUCCESS_PAYMENT = "urlPageSuccessPayment";

    /**
     * Адрес страницы при ошибкен онлайн-оплаты
     */
    public final static String PARAM_URL_PAGE_FAIL_PAYMENT = "urlPageFailPayment";

    /**
     * Адрес страницы для инициализации оплаты
     */
    public final static String PARAM_URL_PAGE_FOR_PAYMENT = "urlPageForOnlinePayment";

    /**
     * Адрес страницы отмены онлайн-оплаты
     */
    public final static String PARAM_URL_PAGE_CANCEL_PAYMENT_SBERBANK = "urlPageCancelPaymentSberbank";

    /**
     * Использовать тёмный прогресс-бар
     */
    public final static String PARAM_DARK_PROGRESS_BAR = "darkProgressBar";

    /**
     * Показывать способ оплаты "карта курьеру"
     */
    public final static String PARAM_IS_SHOW_CARD_COURIER_PAYMENT = "isShowRowCardCourierPayment";

    /**
     * Бонусы аккаунта
     */
    public final static String PARAM_IS_BONUS_ENABLED = "isBonusEnabled";

    /**
     * Максимальный процент оплаты бонусами в %
     */
    public final static String PARAM_MAX_BONUS_PERCENT = "maxBonusPercent";

    /**
     * Процент начисления бонусов от каждого чека
     */
    public final static String PARAM_BONUS_PERCENT = "bonusPercent";

    /**
     * Использовать авторизацию
     */
    public final static String PARAM_AUTHORIZATION_ENABLED = "isEnabledAuthorization";

    /**
     * Путь к картинки для экрана с пустой корзиной
     */
    public final static String PARAM_BASKET_EMPTY_IMAGE_URL = "basketEmptyImageUrl";

    /**
     * Показывать кнопки рандомных комбо
     */
    public final static String PARAM_IS_SHOW_RANDOM_PRODUCT_MODIFIERS_BUTTON = "IsShowRandomProductModifiersButton";

    /**
     * Возможные варианты ко времени доставки
     * 0-встречающийся
     * 1-предварительный
     * 2-точное время доставки
     */
    public final static String PARAM_DATE_TIME_DELIVERY = "dateTimeDelivery";
    /**
     * Read like PARAM_DATE_TIME_DELIVERY: an int whose default is DateTimePickerDialog.TIME when
     * nothing has been saved.
     */
    public final static String PARAM_DATE_TIME_PICKUP = "dateTimePickup";

    /**
     * Доступные варианты методов доставки
     * 0-доставка и самовывоз
     * 1-только доставка
     * 2-только самовывоз
     */
    public final static String PARAM_DELIVERY_TYPE = "deliveryType";

    /**
     * Принимать заказ без подтверждения менеджера
     */
    public final static String PARAM_ACCEPT_ORDER_WITHOUT_CONFIRMATION = "acceptOrderWithoutConfirmation";

    /**
     * Таймер на экране создания заказа
     */
    public final static String PARAM_ORDER_TIMER_ENABLED = "isOrderTimerEnabled";


    /**
     * Обязательно выбирать улицу во время оформления заказа
     */
    public final static String PARAM_IS_FORCE_STREET_SELECTION = "isForceStreetSelection";

    /**
     * Принудительно включать поле воода промокода в момент оформления заказа, даже если бекэнд его не присылает
     */
    public final static String PARAM_FORCE_SHOW_PROMO_CODE_FIELD = "forceShowPromoCodeField";

    /**
     * Показывать карту при старте приложения
     */
    public final static String PARAM_IS_SHOW_MAP_ON_APP_START = "isShowMapOnAppStart";

    /**
     * Узнавать город по геолокации
     */
    public final static String PARAM_IS_CITY_BY_GEO_ENABLED = "isCityByGeoEnabled";

    /**
     * Stored payment types are ordinals into this enum, so the order of the constants is part of
     * the stored format. Inserting or reordering constants changes the meaning of lists already
     * saved; for example, if a constant were inserted before CARD_COURIER, a stored 3 would map to
     * the new constant instead. Appending at the end keeps old lists valid.
     */
    public enum PaymentTypeSettings {
        CASH, // наличными курьеру
        ONLINE, // онлайн
        CARD_PICKUP, // картой в ресторане
        CARD_COURIER,// картой курьеру
        APPLE_PAY
    }

    /**
     * The response must not be null, because it is dereferenced on the first line. Each value goes
     * through its own edit().apply(), so the writes land one after another rather than as a single
     * commit.
     */
    public static void saveParameters(Context context, GetControlSettingItemsResult response) {
        saveBoolean(context, PARAM_IS_SHOW_BLOCK_PERSONS, response.isShowRowCountPersonsInBlankOrder());
        saveBoolean(context, PARAM_IS_SHOW_GIFT, response.isShowRowGiftInBasket());
        saveBoolean(context, PARAM_IS_SHOW_BLOCK_CITY, response.isShowRowCityInBlankOrder());
        saveBoolean(context, PARAM_IS_SHOW_BLOCK_METRO, response.isShowRowMetroInBlankOrder());
        saveString(context, PARAM_URL_ZONES_DELIVERY, response.getUrlZonesDelivery());
        saveString(context, PARAM_URL_PICKUP_POINTS, response.getUrlPickupPoints());

        // Bonus percentages are stored exactly as sent, with no clamping to the range 0 to 100.
        saveBoolean(context, PARAM_IS_BONUS_ENABLED, response.getBonusEnabled());
        saveInt(context, PARAM_MAX_BONUS_PERCENT, response.getMaxBonusPercent());
        saveInt(context, PARAM_BONUS_PERCENT, response.getBonusPercent());

        saveBoolean(context, PARAM_IS_SHOW_CARD_COURIER_PAYMENT, response.getIsShowRowCardCourierPayment());
        saveString(context, PARAM_BASKET_EMPTY_IMAGE_URL, response.getBasketEmptyImageUrl());

        saveBoolean(context, PARAM_IS_SHOW_RANDOM_PRODUCT_MODIFIERS_BUTTON, response.getShowRandomProductModifiersButton());

        // Both date-time modes are saved as raw ints with no range check, so their getters return
        // whatever the server sent.
        saveInt(context, PARAM_DATE_TIME_DELIVERY, response.getDateTimeDelivery());
        saveInt(context, PARAM_DATE_TIME_PICKUP, response.getDateTimePickup());

        saveInt(context, PARAM_DELIVERY_TYPE, response.getDeliveryType());
        saveBoolean(context, PARAM_DARK_PROGRESS_BAR, response.getDarkProgressBar());
        saveBoolean(context, PARAM_AUTHORIZATION_ENABLED, response.isAuthorizationEnabled());
        saveBoolean(context, PARAM_ACCEPT_ORDER_WITHOUT_CONFIRMATION, response.isAcceptOrderWithoutConfirmationEnabled());
        saveBoolean(context, PARAM_ORDER_TIMER_ENABLED, response.isOrderTimerEnabled());
        saveBoolean(context, PARAM_IS_FORCE_STREET_SELECTION, response.isForceStreetSelection());

        // Gson writes the list as a JSON array, for example "[0,1,3]". A null list is written as
        // the text "null", which loadIntList reads back as null, so getPaymentTypes then returns
        // an empty list.
        saveIntList(context, PARAM_PAYMENT_TYPES, response.getPaymentTypes());
        // Unlike every other value here, the currency is held only in memory by
        // LocalizationManager, so it is lost when the process ends until saveParameters runs
        // again.
        LocalizationManager.setCurrency(response.getCurrency());
        WorkTimeManager.saveSettings(context, response.getWorkSettings());

        // Without an online-payment block, only the enable flag is reset to false; the three URLs
        // saved earlier stay in the file unchanged.
        if (response.getInfoPaymentOnline() != null) {
            saveBoolean(context, PARAM_IS_ENABLED_ONLINE_PAYMENT_SB, response.isEnabledPaymentSB());
            saveString(context, PARAM_URL_PAGE_SUCCESS_PAYMENT, response.getInfoPaymentOnline().getUrlSuccessPaymentSB());
            saveString(context, PARAM_URL_PAGE_FAIL_PAYMENT, response.getInfoPaymentOnline().getUrlFailPaymentSB());
            saveString(context, PARAM_URL_PAGE_CANCEL_PAYMENT_SBERBANK, response.getInfoPaymentOnline().getUrlCancelPaymentSB());
        } else {
            saveBoolean(context, PARAM_IS_ENABLED_ONLINE_PAYMENT_SB, false);
        }
        saveBoolean(context, PARAM_IS_SHOW_MAP_ON_APP_START, response.isShowMapOnAppStart());
        saveBoolean(context, PARAM_IS_CITY_BY_GEO_ENABLED, response.isCityByGeoEnabled());
    }


    /**
     * Each load helper returns defaultValue only when the key is absent. getString, getInt and
     * getBoolean throw ClassCastException if the key was saved with another type.
     */
    private static String loadString(Context context, String paramName, String defaultValue) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }

        return sharedPreferences.getString(paramName, defaultValue);
    }

    /**
     * A null paramVal removes the key, so the matching getter returns its default again.
     */
    private static void saveString(Context context, String paramName, String paramVal) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        sharedPreferences.edit().putString(paramName, paramVal).apply();
    }

    private static int loadInt(Context context, String paramName, int defaultValue) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }

        return sharedPreferences.getInt(paramName, defaultValue);
    }

    private static void saveInt(Context context, String paramName, int paramVal) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        sharedPreferences.edit().putInt(paramName, paramVal).apply();
    }

    private static boolean loadBoolean(Context context, String paramName, boolean defaultValue) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }

        return sharedPreferences.getBoolean(paramName, defaultValue);
    }

    private static void saveBoolean(Context context, String paramName, boolean paramVal) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        sharedPreferences.edit().putBoolean(paramName, paramVal).apply();
    }

    /**
     * An absent key yields "", and Gson returns null for empty input, which is the null case
     * getPaymentTypes handles. A stored "[0,2]" yields a list holding the Integers 0 and 2.
     */
    private static List<Integer> loadIntList(Context context, String paramName) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }

        String json = sharedPreferences.getString(paramName, "");
        return new Gson().fromJson(json, new TypeToken<List<Integer>>() {
        }.getType());
    }

    private static void saveIntList(Context context, String paramName, List<Integer> values) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        sharedPreferences.edit().putString(paramName, new Gson().toJson(values)).apply();
    }


    /**
     * Defaults to true before the first saveParameters, as do isShowGiftInBasket and
     * isBonusEnabled; every other boolean getter here defaults to false.
     */
    public static boolean isShowCountPersonsInBlankOrder(Context context) {
        return loadBoolean(context, PARAM_IS_SHOW_BLOCK_PERSONS, true);
    }

    public static boolean isShowGiftInBasket(Context context) {
        return loadBoolean(context, PARAM_IS_SHOW_GIFT, true);
    }

    public static boolean isShowCityBlockInBlankOrder(Context context) {
        return loadBoolean(context, PARAM_IS_SHOW_BLOCK_CITY, false);
    }

    public static boolean getIsShowMetroInBlankOrder(Context context) {
        return loadBoolean(context, PARAM_IS_SHOW_BLOCK_METRO, false);
    }

    /**
     * All URL getters default to "". Because saving null removes the key instead of storing it,
     * they never return null.
     */
    public static String getUrlZonesDelivery(Context context) {
        return loadString(context, PARAM_URL_ZONES_DELIVERY, "");
    }

    public static String getUrlPickupPoints(Context context) {
        return loadString(context, PARAM_URL_PICKUP_POINTS, "");
    }

    /**
     * saveParameters always writes this flag, explicitly false when the online block is missing,
     * so it reflects the last response, unlike the payment URLs below.
     */
    public static boolean getIsEnabledOnlinePaymentSB(Context context) {
        return loadBoolean(context, PARAM_IS_ENABLED_ONLINE_PAYMENT_SB, false);
    }

    public static String getUrlSuccessPayment(Context context) {
        return loadString(context, PARAM_URL_PAGE_SUCCESS_PAYMENT, "");
    }

    public static String getUrlFailPaymentPage(Context context) {
        return loadString(context, PARAM_URL_PAGE_FAIL_PAYMENT, "");
    }

    public static String getUrlPaymentPage(Context context) {
        return loadString(context, PARAM_URL_PAGE_FOR_PAYMENT, "");
    }

    public static String getUrlCancelPaymentSB(Context context) {
        return loadString(context, PARAM_URL_PAGE_CANCEL_PAYMENT_SBERBANK, "");
    }

    public static boolean isDarkProgressBarEnabled(Context context) {
        return loadBoolean(context, PARAM_DARK_PROGRESS_BAR, false);
    }

    public static boolean isBonusEnabled(Context context) {
        return loadBoolean(context, PARAM_IS_BONUS_ENABLED, true);
    }

    /**
     * With no saved settings this returns 0, while getBonusPercent below defaults to 100.
     */
    public static int getMaxBonusPercent(Context context) {
        return loadInt(context, PARAM_MAX_BONUS_PERCENT, 0);
    }

    public static int getBonusPercent(Context context) {
        return loadInt(context, PARAM_BONUS_PERCENT, 100);
    }

    public static boolean isAuthorizationEnabled(Context context) {
        return loadBoolean(context, PARAM_AUTHORIZATION_ENABLED, false);
    }

    public static boolean getIsShowRowCardCourierPayment(Context context) {
        return loadBoolean(context, PARAM_IS_SHOW_CARD_COURIER_PAYMENT, false);
    }

    public static String getBasketEmptyImageUrl(Context context) {
        return loadString(context, PARAM_BASKET_EMPTY_IMAGE_URL, "");
    }

    public static boolean isShowRandomModifiersButton(Context context) {
        return loadBoolean(context, PARAM_IS_SHOW_RANDOM_PRODUCT_MODIFIERS_BUTTON, false);
    }

    public static int getDateTimeDelivery(Context context) {
        return loadInt(context, PARAM_DATE_TIME_DELIVERY, DateTimePickerDialog.TIME);
    }

    public static int getDateTimePickup(Context context) {
        return loadInt(context, PARAM_DATE_TIME_PICKUP, DateTimePickerDialog.TIME);
    }

    /**
     * Defaults to 0, the first of the options listed on PARAM_DELIVERY_TYPE.
     */
    public static int getDeliveryType(Context context) {
        return loadInt(context, PARAM_DELIVERY_TYPE, 0);
    }

    public static boolean isAcceptOrderWithoutConfirmationEnabled(Context context) {
        return loadBoolean(context, PARAM_ACCEPT_ORDER_WITHOUT_CONFIRMATION, false);
    }

    public static boolean isOrderTimerEnabled(Context context) {
        return loadBoolean(context, PARAM_ORDER_TIMER_ENABLED, false);
    }

    public static boolean isForceStreetSelection(Context context) {
        return loadBoolean(context, PARAM_IS_FORCE_STREET_SELECTION, false);
    }

    /**
     * Maps each stored ordinal to its enum constant, in stored order. Ordinals that are not below
     * the enum size are dropped, and duplicates are kept. For example, "[0,2,7,2]" gives [CASH,
     * CARD_PICKUP, CARD_PICKUP], since 7 is not below 5. Each call returns a new list.
     */
    public static List<PaymentTypeSettings> getPaymentTypes(Context context) {
        List<Integer> index = loadIntList(context, PARAM_PAYMENT_TYPES);
        List<PaymentTypeSettings> paymentTypeSettings = new ArrayList<>();
        // nothing stored yet
        if (index == null) {
            return paymentTypeSettings;
        }
        for (Integer i : index) {
            // Skips ordinals past the last constant, which would otherwise make the values()
            // lookup throw ArrayIndexOutOfBoundsException.
            if (i < PaymentTypeSettings.values().length) {
                paymentTypeSettings.add(PaymentTypeSettings.values()[i]);
            }
        }
        return paymentTypeSettings;
    }

    public static boolean isShowMapOnAppStart(Context context) {
        return loadBoolean(context, PARAM_IS_SHOW_MAP_ON_APP_START, false);
    }

    public static boolean isForceShowPromoCodeField(Context context) {
        return loadBoolean(context, PARAM_FORCE_SHOW_PROMO_CODE_FIELD, false);
    }

    public static boolean isCityByGeoEnabled(Context context) {
        return loadBoolean(context, PARAM_IS_CITY_BY_GEO_ENABLED, false);
    }
}
