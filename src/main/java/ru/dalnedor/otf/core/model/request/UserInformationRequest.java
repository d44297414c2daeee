/*
 * Request body that sends a user's profile. It copies the fields it needs from an existing User
 * into its own inherited fields, and adds the app id under the appID key.
 */
package ru.dalnedor.otf.core.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.model.User;

/**
 * Model для отправки информации о пользователе
 */
public class UserInformationRequest extends User {

    @Expose
    @SerializedName("appID")
    private String appID = App.getAppID();

    /**
     * Copies each field from the given user. The phone loses every "+" sign, so "+79001234567"
     * becomes "79001234567". A user whose phone is null makes replace throw a
     * NullPointerException. The token is not copied and keeps whatever User gives it.
     */
    public UserInformationRequest(User user) {
        this.name = user.getName();
        this.phone = user.getPhone().replace("+", "");
        this.email = user.getEmail();
        this.sex = user.getSex();
        this.birthDay = user.getBirthDay();
        this.notificationEmail = user.isEmailNotificationsEnabled();
    }

    @Override
    public String toString() {
        // Prints the token too, which this constructor never sets.
        return "UserInformationRequest{" +
                "appID='" + appID + '\'' +
                ", phone='" + phone + '\'' +
                ", name='" + name + '\'' +
                ", birthDay='" + birthDay + '\'' +
                ", sex='" + sex + '\'' +
                ", email='" + email + '\'' +
                ", token='" + token + '\'' +
                ", notificationEmail=" + notificationEmail +
                '}';
    }
}
