/*
 * Profile response on top of CommonResult with name, birthday, sex, email, bonuses and an
 * email-notification flag, all read-only after parsing. birthday is held as a long, so the JSON
 * must give it as a number; this class does not define its unit.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserResponse extends CommonResult {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("birthday")
    private long birthDay;

    @Expose
    @SerializedName("sex")
    private String sex;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("bonuses")
    private float bonuses;

    @Expose
    @SerializedName("email_notification")
    private boolean notificationEmail;

    public String getName() {
        return name;
    }

    public long getBirthDay() {
        return birthDay;
    }

    public String getSex() {
        return sex;
    }

    public String getEmail() {
        return email;
    }

    public float getBonuses() {
        return bonuses;
    }

    public boolean isNotificationEmail() {
        return notificationEmail;
    }
}
