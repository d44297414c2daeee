package ru.dalnedor.otf.core.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.App;

/**
 * Дополнительная модель, добавляющая к запросу appID. Используется как наследник запросов.
 */
public class BaseRequest {

    //SerializedName - так поле отоброзится в json файле
    @SerializedName("platform_type")
    @Expose
    protected String platformType = "android";

    /**
     * Evaluated each time an instance is built, so it carries whatever App.getAppID() returns at
     * that moment.
     */
    @SerializedName("appID")
    @Expose
    protected String appID = App.getAppID();
}
