/*
 * Server response with localized UI texts, nested under the localizations key. The outer class
 * holds one LocalizationStrings object, and that object maps each snake_case key to a String field
 * with a getter.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Ответ. Строки локализации
 */
public class LocalizationStringsResponse extends CommonResult {

    /**
     * No default, so getLocalizations returns null when the key is absent. Callers must check it
     * before reading any text.
     */
    @Expose
    @SerializedName("localizations")
    private LocalizationStrings localizations;

    public LocalizationStrings getLocalizations() {
        return localizations;
    }

    /**
     * A non-static inner class with read-only accessors. Each field is null when its key is
     * missing from the localizations object.
     */
    public class LocalizationStrings {
        @Expose
        @SerializedName("welcome_text")
        private String welcomeText;

        @Expose
        @SerializedName("basket_empty_title")
        private String basketEmptyTitle;

        @Expose
        @SerializedName("basket_empty_subtitle")
        private String basketEmptySubtitle;

        @Expose
        @SerializedName("orders_empty_title")
        private String ordersEmptyTitle;

        @Expose
        @SerializedName("orders_empty_subtitle")
        private String ordersEmptySubtitle;

        @Expose
        @SerializedName("order_done_subtitle")
        private String orderDoneSubtitle;

        @Expose
        @SerializedName("city_title")
        private String cityTitle;

        @Expose
        @SerializedName("restaurant_title")
        private String restaurantTitle;

        @Expose
        @SerializedName("order_timer_finish_text")
        private String orderTimerFinishText;

        @Expose
        @SerializedName("how_to_spend_bonus_description")
        private String howToSpendBonusDescription;

        @Expose
        @SerializedName("how_to_get_bonus_description")
        private String howToGetBonusDescription;

        public String getWelcomeText() {
            return welcomeText;
        }

        public String getBasketEmptyTitle() {
            return basketEmptyTitle;
        }

        public String getBasketEmptySubtitle() {
            return basketEmptySubtitle;
        }

        public String getOrdersEmptyTitle() {
            return ordersEmptyTitle;
        }

        public String getOrdersEmptySubtitle() {
            return ordersEmptySubtitle;
        }

        public String getOrderDoneSubtitle() {
            return orderDoneSubtitle;
        }

        public String getCityTitle() {
            return cityTitle;
        }

        public String getRestaurantTitle() {
            return restaurantTitle;
        }

        public String getOrderTimerFinishText() {
            return orderTimerFinishText;
        }

        public String getHowToSpendBonusDescription() {
            return howToSpendBonusDescription;
        }

        /**
         * Plain accessor, like the others in this class; it returns null if the server left out
         * the key.
         */
        public String getHowToGetBonusDescription() {
            return howToGetBonusDescription;
        }
    }
}
