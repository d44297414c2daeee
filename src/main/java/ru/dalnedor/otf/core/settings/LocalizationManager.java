/*
 * Keeps server-supplied UI texts in the "localization" preferences file and the current Currency
 * in a static field. saveLocalization copies each text of a LocalizationStringsResponse under its
 * key constant. Each getter reads a text back and, when the key is absent, falls back to a bundled
 * string resource, an empty string or null. The currency lives only in memory: it is set from
 * outside through setCurrency, and while it is unset getCurrency builds a default. The phone hint
 * and mask choose their format from that currency's numeric code.
 */
package ru.dalnedor.otf.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.model.Currency;
import ru.dalnedor.otf.core.model.response.LocalizationStringsResponse;

public class LocalizationManager {

    /**
     * Opened from the first Context given to loadString or saveString and reused after that,
     * whichever Context later callers pass.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Keys in the preferences file. saveLocalization and the getters must use the same constant
     * for a text to round-trip.
     */
    public final static String STRING_WELCOME_TEXT = "welcome_text";
    public final static String STRING_BASKET_EMPTY_TITLE = "basket_empty_title";
    public final static String STRING_BASKET_EMPTY_SUBTITLE = "basket_empty_subtitle";
    public final static String STRING_ORDERS_EMPTY_TITLE = "orders_empty_title";
    public final static String STRING_ORDERS_EMPTY_SUBTITLE = "orders_empty_subtitle";
    public final static String STRING_ORDER_DONE_SUBTITLE = "order_done_subtitle";
    public final static String STRING_CITY_TITLE = "city_title";
    public final static String STRING_RESTAURANT_TITLE = "restaurant_title";
    public final static String STRING_ORDER_TIMER_FINISH_TEXT = "order_timer_finish_text";
    public final static String STRING_HOW_TO_SPEND_BONUS_DESCRIPTION = "how_to_spend_bonus_description";
    public final static String STRING_HOW_TO_GET_BONUS_DESCRIPTION = "how_to_get_bonus_description";

    /**
     * Not persisted. After a process restart it stays null until setCurrency runs again, and in
     * the meantime getCurrency answers with its default.
     */
    private static Currency currency = null;

    /**
     * Falls back to an empty string, whereas most of the other getters fall back to a bundled
     * resource string.
     */
    public static String getWelcomeText(Context context) {
        return loadString(context, STRING_WELCOME_TEXT, "");
    }

    public static String getBasketEmptyTitle(Context context) {
        return loadString(context, STRING_BASKET_EMPTY_TITLE, context.getString(R.string.basket_empty_title));
    }

    public static String getBasketEmptySubtitle(Context context) {
        return loadString(context, STRING_BASKET_EMPTY_SUBTITLE, "");
    }

    public static String getOrdersEmptyTitle(Context context) {
        return loadString(context, STRING_ORDERS_EMPTY_TITLE, context.getString(R.string.orders_empty_title));
    }

    public static String getOrdersEmptySubtitle(Context context) {
        return loadString(context, STRING_ORDERS_EMPTY_SUBTITLE, context.getString(R.string.orders_empty_subtitle));
    }

    public static String getOrderDoneSubtitle(Context context) {
        return loadString(context, STRING_ORDER_DONE_SUBTITLE, context.getString(R.string.order_done_subtitle));
    }

    public static String getCityTitle(Context context) {
        return loadString(context, STRING_CITY_TITLE, context.getString(R.string.city_title));
    }

    public static String getRestaurantTitle(Context context) {
        return loadString(context, STRING_RESTAURANT_TITLE, context.getString(R.string.restaurant_title));
    }

    public static String getOrderTimerFinishText(Context context) {
        return loadString(context, STRING_ORDER_TIMER_FINISH_TEXT, context.getString(R.string.order_timer_finish));
    }

    /**
     * Defaults to null rather than text, so callers get null until the server has sent this
     * description; the same applies to the getter below.
     */
    public static String getHowToSpendBonusDescription(Context context) {
        return loadString(context, STRING_HOW_TO_SPEND_BONUS_DESCRIPTION, null);
    }

    public static String getHowToGetBonusDescription(Context context) {
        return loadString(context, STRING_HOW_TO_GET_BONUS_DESCRIPTION, null);
    }

    /**
     * Lazily builds the default with numeric code 643 on the first call that finds nothing set.
     * Passing null to setCurrency makes the next call rebuild this default.
     */
    public static Currency getCurrency() {
        if (currency == null) {
            currency = new Currency(643, "RUB", "&#8381;", "");
        }
        return currency;
    }

    public static void setCurrency(Currency currency) {
        LocalizationManager.currency = currency;
    }

    /**
     * The hint length matches the mask below. The 933 mask has nine '#' slots (2+3+2+2), so the
     * hint is nine repeats of one character. The other mask has ten slots (3+3+2+2), so its hint
     * has ten. The Context parameter is not used.
     */
    public static String getNumberHint(Context context) {
        // 933 - Belarusian ruble
        if (getCurrency().getNumberCode() == 933) {
            return "\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF";
        } else {
            return "\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF";
        }
    }

    /**
     * Every code other than 933, including the default 643 currency, gets the second mask.
     */
    public static String getNumberMask(Context context) {
        if (getCurrency().getNumberCode() == 933) {
            return "+375 ##-###-##-##";
        } else {
            return "+7 (###) ###\u2013##\u2013##";
        }
    }

    /**
     * Does nothing when the response or its localization block is null, so the previous texts
     * stay. Each field is written separately. A null field passed to putString removes that key,
     * so its getter reverts to its default text.
     */
    public static void saveLocalization(Context context, LocalizationStringsResponse response) {
        if (response != null && response.getLocalizations() != null) {
            saveString(context, STRING_WELCOME_TEXT, response.getLocalizations().getWelcomeText());
            saveString(context, STRING_BASKET_EMPTY_TITLE, response.getLocalizations().getBasketEmptyTitle());
            saveString(context, STRING_BASKET_EMPTY_SUBTITLE, response.getLocalizations().getBasketEmptySubtitle());
            saveString(context, STRING_ORDERS_EMPTY_TITLE, response.getLocalizations().getOrdersEmptyTitle());
            saveString(context, STRING_ORDERS_EMPTY_SUBTITLE, response.getLocalizations().getOrdersEmptySubtitle());
            saveString(context, STRING_ORDER_DONE_SUBTITLE, response.getLocalizations().getOrderDoneSubtitle());
            saveString(context, STRING_CITY_TITLE, response.getLocalizations().getCityTitle());
            saveString(context, STRING_RESTAURANT_TITLE, response.getLocalizations().getRestaurantTitle());
            saveString(context, STRING_ORDER_TIMER_FINISH_TEXT, response.getLocalizations().getOrderTimerFinishText());
            saveString(context, STRING_HOW_TO_SPEND_BONUS_DESCRIPTION, response.getLocalizations().getHowToSpendBonusDescription());
            saveString(context, STRING_HOW_TO_GET_BONUS_DESCRIPTION, response.getLocalizations().getHowToGetBonusDescription());
        }
    }

    /**
     * Returns defText only when the key is absent; a stored empty string is returned as it is.
     */
    private static String loadString(Context context, String stringName, String defText) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("localization", Context.MODE_PRIVATE);
        }

        return sharedPreferences.getString(stringName, defText);
    }

    /**
     * Uses apply(), so loadString sees the new text at once while the disk write finishes in the
     * background.
     */
    private static void saveString(Context context, String stringName, String stringValue) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("localization", Context.MODE_PRIVATE);
        }
        sharedPreferences.edit().putString(stringName, stringValue).apply();
    }

}
