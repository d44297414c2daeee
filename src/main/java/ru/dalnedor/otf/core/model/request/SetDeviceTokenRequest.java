package ru.dalnedor.otf.core.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.App;

/**
 * Модель для передачи данных на сервер при получения push от Firebase
 */

public class SetDeviceTokenRequest {

    /**
     * Same keys and defaults as BaseRequest, declared here because this class does not extend it;
     * keep the key strings identical.
     */
    @Expose
    @SerializedName("platform_type")
    private String platformType = "android";

    @Expose
    @SerializedName("appID")
    private String appID = App.getAppID();

    /**
     * Stays null until a client ID is given; whether a null key is written depends on Gson's
     * serializeNulls setting.
     */
    @Expose
    @SerializedName("client_id")
    private Integer clientID = null;

    @Expose
    @SerializedName("token_firebase")
    private String firebaseToken;

    /**
     * Конструктор по умолчанию
     */
    public SetDeviceTokenRequest() {
    }

    /**
     * Конструктор
     * @param clientID ИД клиента
     * @param firebaseToken токен Firebase
     */
    public SetDeviceTokenRequest(Integer clientID, String firebaseToken) {
        this.clientID = clientID;
        this.firebaseToken = firebaseToken;
    }

    /**
     * Установить ИД клиента
     * @param clientID - ИД клиента
     */
    public void setClientID(int clientID) {
        // The int argument is autoboxed, so this setter cannot put the ID back to null; only the
        // two-argument constructor can.
        this.clientID = clientID;
    }

    /**
     * Установить токен Firebase
     * @param firebaseToken Токен Firebase
     */
    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    @Override
    public String toString() {
        return "GetDeviceToken{" +
                "clientID='" + clientID + '\'' +
                ", firebaseToken=" + firebaseToken +
                '}';
    }
}
