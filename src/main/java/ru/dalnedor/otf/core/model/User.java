/*
 * Holds a user's profile as exchanged in JSON: phone, name, birthday, sex, bonus balance, email,
 * token and the email-notification flag. A few getters adjust raw values before returning them.
 * The phone comes back without plus signs, and the birthday is never below 0. The bonus balance is
 * given as a whole number followed by the Russian word for points in the matching plural form.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {

    @Expose
    @SerializedName("user_phone")
    protected String phone = "";

    @Expose
    @SerializedName("name")
    protected String name = "";

    @Expose
    @SerializedName("birthday")
    protected long birthDay = 0;

    @Expose
    @SerializedName("sex")
    protected String sex = "";

    @Expose
    @SerializedName("bonuses")
    private float bonuses = 0;

    @Expose
    @SerializedName("email")
    protected String email = "";

    @Expose
    @SerializedName("token")
    protected String token;

    /**
     * Read and written under the key email_notification, and reached through
     * isEmailNotificationsEnabled.
     */
    @Expose
    @SerializedName("email_notification")
    protected boolean notificationEmail;

    public String getPhone() {
        return phone;
    }

    /**
     * Removes every plus sign, so "+123" becomes "123". The phone must not be null; the default
     * empty string meets this.
     */
    public String getPhoneWithoutPlus() {
        return phone.replace("+", "");
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns 0 for any negative stored value, so callers never see a negative birthday. toString
     * still prints the raw value.
     */
    public long getBirthDay() {
        if (this.birthDay < 0)  {
            return 0;
        }
        return birthDay;
    }

    public void setBirthDay(long birthDay) {
        this.birthDay = birthDay;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isEmailNotificationsEnabled() {
        return notificationEmail;
    }

    public void setEmailNotificationsEnabled(boolean value) {
        this.notificationEmail = value;
    }

    public String isToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public float getBonuses() {
        return bonuses;
    }

    public void setBonuses(float bonuses) {
        this.bonuses = bonuses;
    }

    public String getBonusesString() {
        // The cast drops the fraction, so a balance of 25.7 counts as 25 and gets "25 баллов".
        int bonusesInt = (int)this.getBonuses();
        String bonusesText = Integer.toString(bonusesInt);
        int lastDigitIndex = bonusesText.length() - 1;
        // Russian plural form chosen by the last digit
        switch (bonusesInt % 100 / 10 == 1 ? '0' : bonusesText.charAt(lastDigitIndex)){
            case '0':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                bonusesText = bonusesText + " баллов";
                break;
            case '1':
                bonusesText = bonusesText + " балл";
                break;
            case '2':
            case '3':
            case '4':
                bonusesText = bonusesText + " балла";
                break;
            default:
                bonusesText = (int)bonuses + " баллов";
                break;
        }

        return bonusesText;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "User{" +
                "phone='" + phone + '\'' +
                ", name='" + name + '\'' +
                ", birthDay=" + birthDay +
                ", sex='" + sex + '\'' +
                ", bonuses='" + bonuses + '\'' +
                ", email='" + email + '\'' +
                ", token='" + token + '\'' +
                ", notificationEmail=" + notificationEmail +
                '}';
    }
}
