/*
 * Keeps the app's small persistent state in the default SharedPreferences through static getter
 * and setter pairs, so every call needs only a Context and there is no instance state. Each value
 * has its own key. Address lists and the user are stored as JSON text made by Gson and parsed
 * again on each read. Other values are stored as plain strings, ints and booleans. All writes go
 * through apply(), which updates the in-memory preferences at once and saves to disk in the
 * background, so a get right after a set already sees the new value.
 */
package ru.dalnedor.otf.core.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.User;

public class Settings {

    /**
     * Removes every key in the default preferences, including keys written outside this class, so
     * afterwards each getter returns its default (for example null from getUser and getClientID,
     * -1 from getCityID).
     */
    public static void clear(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Replaces the whole stored list with the JSON of the given one, so a caller that changes one
     * entry must read, modify and write the list back, as deleteAddress does.
     */
    public static void setAddressList(Context context, List<Address> list) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Address>>(){}.getType();
        String jsonString = gson.toJson(list, listType);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("address_list", jsonString);
        editor.apply();
    }

    public static List<Address> getAddressList(Context context) {
        Gson gson = new Gson();
        // The TypeToken keeps the List<Address> element type at runtime, so Gson turns each JSON
        // object back into an Address rather than a generic map.
        Type listType = new TypeToken<List<Address>>(){}.getType();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonString = preferences.getString("address_list", null);

        // An absent key means nothing was saved or clear() ran, so an empty mutable list is
        // returned rather than null, and callers can add or remove entries directly.
        if (jsonString == null)
            return new ArrayList<>();

        return gson.fromJson(jsonString, listType);
    }

    /**
     * Read-modify-write of the stored list: removes only the first entry whose id equals addressID
     * and saves the result. If no entry matches, the same list is written back; if no list was
     * saved, an empty JSON array is stored.
     */
    public static void deleteAddress(Context context, int addressID) {
        List<Address> addressList = Settings.getAddressList(context);

        for (int i = 0; i < addressList.size(); i++) {
            if (addressList.get(i).getId() == addressID) {
                addressList.remove(i);
                // Leaving the loop right after remove() also avoids reading shifted indices, since
                // every later element moves down by one.
                break;
            }
        }

        Settings.setAddressList(context, addressList);
    }

    public static void setUser(User user, Context context) {
        Gson gson = new Gson();
        String userAsJson = gson.toJson(user);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user", userAsJson);
        editor.apply();
    }

    /**
     * Returns null both when no user was saved and when the saved JSON can't be parsed into a
     * User.
     */
    public static User getUser(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String userAsJson = preferences.getString("user", null);

        if (userAsJson == null)
            return null;

        Gson gson = new Gson();
        try {
            return gson.fromJson(userAsJson, User.class);
        } catch (NumberFormatException | JsonSyntaxException e) {
            Settings.setUser(null, context);
            return null;
        }
    }



    public static void setSplashImage(String url, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("splash_image", url);
        editor.apply();
    }

    /**
     * Unset splash keys, here and in the top and bottom variants, read as an empty string rather
     * than null, so callers can test isEmpty() without a null check.
     */
    public static String getSplashImage(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("splash_image", "");
    }

    public static void setTopSplashImage(String url, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("top_splash_image", url);
        editor.apply();
    }

    public static String getTopSplashImage(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("top_splash_image", "");
    }

    public static void setBottomSplashImage(String url, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bottom_splash_image", url);
        editor.apply();
    }

    public static String getBottomSplashImage(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("bottom_splash_image", "");
    }








    /**
     * Test mode is off until setTestMode(true) has been saved.
     */
    public static boolean isTestMode(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("test", false);
    }

    public static void setTestMode(boolean testMode, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("test", testMode);
        editor.apply();
    }

    /**
     * -1 is returned when no city id has been stored.
     */
    public static int getCityID(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("city_id", -1);
    }

    public static void setCityID(int cityID, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("city_id", cityID);
        editor.apply();
    }

    public static String getCityName(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("city_name", null);
    }

    public static void setCityName(String cityName, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("city_name", cityName);
        editor.apply();
    }

    /**
     * Defaults to true, so the alert counts as enabled until setShowAgeRestrictionAlert(false) is
     * saved.
     */
    public static boolean isShowAgeRestrictionAlert(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("show_age_restriction_alert", true);
    }

    public static void setShowAgeRestrictionAlert(boolean isShow, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("show_age_restriction_alert", isShow);
        editor.apply();
    }

    /**
     * 0 is returned when no timer length has been stored.
     */
    public static int getOrderTimerMinutes(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("order_timer_minutes", 0);
    }

    public static void setOrderTimerMinutes(int orderTimerMinutes, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("order_timer_minutes", orderTimerMinutes);
        editor.apply();
    }

    /**
     * -1 serves as the absent marker, so a stored -1 and a missing key both come back as null.
     */
    public static Integer getClientID(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int clientID = preferences.getInt("client_id", -1);

        return clientID == -1 ? null : clientID;
    }


    /**
     * A null id is ignored rather than stored, so an existing client id stays in place; only
     * clear() removes it.
     */
    public static void setClientID(Integer clientID, Context context) {
        if (clientID == null)
            return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("client_id", clientID);
        editor.apply();
    }

    public static String getProjectID(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // getString falls back to the non-null default "" when the key is missing, so callers get
        // an empty string instead of null.
        return Objects.requireNonNull(preferences.getString("project_id", ""));
    }

    public static void setProjectID(String projectID, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("project_id", projectID);
        editor.apply();
    }

    public static String getRestaurantName(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("restaurant_name", null);
    }

    public static void setRestaurantName(String restaurantName, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("restaurant_name", restaurantName);
        editor.apply();
    }

    /**
     * Boxed return type, but the value comes from getBoolean with default false, so it is never
     * null.
     */
    public static Boolean isAuthSkipped(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("is_auth_skipped", false);
    }

    public static void setAuthSkipped(boolean authSkipped, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_auth_skipped", authSkipped);
        editor.apply();
    }
}
