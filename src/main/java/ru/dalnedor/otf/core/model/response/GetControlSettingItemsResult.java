/*
 * Server response holding the app's settings. These include the currency, online payment info, the
 * delivery-zone and pickup-point URLs, the payment types, flags that show or hide form rows and
 * features, bonus percentages, and the date and time picker modes. Gson fills the fields from JSON
 * and the class exposes them only through getters. Many fields have defaults that apply when the
 * server omits a key, and the work settings getter never returns null.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.dalnedor.otf.core.component.DateTimePickerDialog;
import ru.dalnedor.otf.core.model.Currency;
import ru.dalnedor.otf.core.model.InfoPaymentOnline;
import ru.dalnedor.otf.core.model.WorkSettings;

public class GetControlSettingItemsResult extends CommonResult {

    /**
     * Null when the currency key is absent; getCurrency passes that null on.
     */
    @Expose
    @SerializedName("currency")
    private Currency currency;

    @Expose
    @SerializedName("infoOnlinePayment")
    private InfoPaymentOnline infoPaymentOnline;

    /**
     * A primitive boolean, so it is false when the key is missing.
     */
    @Expose
    @SerializedName("isEnabledPaymentSB")
    private boolean isEnabledPaymentSB;

    @Expose
    @SerializedName("urlZonesDelivery")
    private String urlZonesDelivery;

    @Expose
    @SerializedName("urlPickupPoints")
    private String urlPickupPoints;

    /**
     * No default, so getPaymentTypes returns null when the key is absent.
     */
    @Expose
    @SerializedName("paymentTypes")
    private List<Integer> paymentTypes;

    /**
     * The key starts with a capital "I". Gson matches names by exact case, so "isShowRowGift"
     * would not reach this field. When the key is absent the row defaults to shown.
     */
    @Expose
    @SerializedName("IsShowRowGift")
    private boolean showRowGiftInBasket = true;

    @Expose
    @SerializedName("isShowRowCityInBlankOrder")
    private boolean showRowCityInBlankOrder = false;

    /**
     * Defaults to true, unlike the other row flags around it, which default to false.
     */
    @Expose
    @SerializedName("isShowRowCountPersonsInBlankOrder")
    private boolean showRowCountPersonsInBlankOrder = true;

    @Expose
    @SerializedName("isShowRowMetroInBlankOrder")
    private boolean showRowMetroInBlankOrder = false;

    @Expose
    @SerializedName("darkProgressBar")
    private boolean darkProgressBar = false;

    @Expose
    @SerializedName("isBonusEnabled")
    private boolean bonusEnabled = false;

    /**
     * Defaults to 100 when the server sends no value. No range check is made here.
     */
    @Expose
    @SerializedName("maxBonusPercent")
    private int maxBonusPercent = 100;

    /**
     * Defaults to 10 when the key is absent. Nothing here ties it to maxBonusPercent.
     */
    @Expose
    @SerializedName("bonusPercent")
    private int bonusPercent = 10;

    @Expose
    @SerializedName("isShowRowCardCourierPayment")
    private boolean isShowRowCardCourierPayment = false;

    //получение ссылки для картинки исли корзина пустая
    @Expose
    @SerializedName("basketEmptyImageUrl")
    private String basketEmptyImageUrl = "";

    //включена или выключена авторизация в мобильном приложении
    @Expose
    @SerializedName("isEnabledAuthorization")
    private boolean authorizationEnabled = false;

    //получаем признак, показывать или нет на главном экране кнопку со смайликом
    @Expose
    @SerializedName("IsShowRandomProductModifiersButton")
    private boolean showRandomProductModifiersButton = false;

    //Получаем тип выбора доставки
    @Expose
    @SerializedName("dateTimeDelivery")
    private int dateTimeDelivery = DateTimePickerDialog.TIME;

    //Получаем тип выбора самовывоза
    @Expose
    @SerializedName("dateTimePickup")
    private int dateTimePickup = DateTimePickerDialog.TIME;

    //Получаем тип отправки формы
    @Expose
    @SerializedName("deliveryType")
    private int deliveryType = 0;

    /**Можно ли принять заказ без подтверждения, если пользователь авторизован*/
    @Expose
    @SerializedName("acceptOrderWithoutConfirmation")
    private boolean acceptOrderWithoutConfirmation = false;

    // если истина, то при оформлении заказа будет включен таймер обратного отсчета
    @Expose
    @SerializedName("isOrderTimerEnabled")
    private boolean orderTimerEnabled = false;

    // если установлено, то на экране ресторанов нельзя убрать выбор улицы (будет входить автоматом если нет улицы)
    @Expose
    @SerializedName("isForceStreetSelection")
    private boolean isForceStreetSelection = false;

    // если установлено, то при старте приложения автоматически будет показано мапки с рестораном
    @Expose
    @SerializedName("isShowMapOnAppStart")
    private boolean showMapOnAppStart = false;

    // если установлена галочка принудительно показывать поле для промокода
    @Expose
    @SerializedName("forceShowPromoCodeField")
    private boolean forceShowPromoCodeField = false;

    //если включена функция в аккаунте CityByGeoEnabled
    @Expose
    @SerializedName("isCityByGeoEnabled")
    private boolean cityByGeoEnabled = false;

    /**
     * Null when workSettings is absent; getWorkSettings covers that case.
     */
    @Expose
    @SerializedName("workSettings")
    private WorkSettings workSettings;

    public Currency getCurrency() {
        return currency;
    }

    public InfoPaymentOnline getInfoPaymentOnline() {
        return infoPaymentOnline;
    }

    public boolean isShowRowGiftInBasket() {
        return showRowGiftInBasket;
    }

    public boolean isShowRowCityInBlankOrder() {
        return showRowCityInBlankOrder;
    }

    public boolean isShowRowCountPersonsInBlankOrder() {
        return showRowCountPersonsInBlankOrder;
    }

    public boolean isShowRowMetroInBlankOrder() {
        return showRowMetroInBlankOrder;
    }

    public String getUrlZonesDelivery() {
        return urlZonesDelivery;
    }

    public String getUrlPickupPoints() {
        return urlPickupPoints;
    }

    public boolean isEnabledPaymentSB() {
        return isEnabledPaymentSB;
    }

    /**
     * Named get rather than is, like several other boolean getters in this class.
     */
    public boolean getBonusEnabled() {
        return bonusEnabled;
    }

    public int getMaxBonusPercent() {
        return maxBonusPercent;
    }

    public int getBonusPercent() {
        return bonusPercent;
    }

    public boolean isAuthorizationEnabled() {
        return authorizationEnabled;
    }

    public boolean getIsShowRowCardCourierPayment() {
        return isShowRowCardCourierPayment;
    }

    public String getBasketEmptyImageUrl() {
        return basketEmptyImageUrl;
    }

    public boolean getShowRandomProductModifiersButton() {
        return showRandomProductModifiersButton;
    }

    public int getDateTimeDelivery() {
        return dateTimeDelivery;
    }

    public int getDateTimePickup() {
        return dateTimePickup;
    }

    public boolean getDarkProgressBar() {return darkProgressBar;}

    public int getDeliveryType() {
        return deliveryType;
    }

    public boolean isAcceptOrderWithoutConfirmationEnabled() {
        return acceptOrderWithoutConfirmation;
    }

    public boolean isOrderTimerEnabled() {
        return orderTimerEnabled;
    }

    public boolean isForceStreetSelection() {
        return isForceStreetSelection;
    }

    public List<Integer> getPaymentTypes() {
        return paymentTypes;
    }

    /**
     * Never returns null. When the field is null it builds a new WorkSettings on each call and
     * does not store it, so changes made to that object are lost.
     */
    public WorkSettings getWorkSettings() {
        return workSettings == null ? new WorkSettings() : workSettings;
    }

    public boolean isShowMapOnAppStart() {
        return showMapOnAppStart;
    }
    public boolean isForceShowPromoCodeField() {
        return forceShowPromoCodeField;
    }

    public boolean isCityByGeoEnabled() {
        return cityByGeoEnabled;
    }

}
