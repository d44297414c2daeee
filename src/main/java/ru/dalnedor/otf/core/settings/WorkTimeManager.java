/*
 * Stores work-time settings taken from a WorkSettings object in a private preferences file named
 * by PREF_NAME, separate from the default preferences. saveSettings writes the from and to times
 * and the message as strings. It converts the three minute values to ints, using defaults when
 * they don't parse. The getters read the values back, pad single-digit hours and fall back to a
 * string resource when the message is empty.
 */
package ru.dalnedor.otf.core.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.model.WorkSettings;

public class WorkTimeManager {
    public static final String PARAM_WORK_TIME_FROM = "workTimeFrom";
    public static final String PARAM_WORK_TIME_TO = "workTimeTo";
    public static final String PARAM_WORK_TIME_MESSAGE = "workTimeMessage";
    public static final String PARAM_MIN_TIME_DELIVERY = "minTimeDelivery";
    public static final String PARAM_MIN_TIME_PICKUP = "minTimePickup";
    public static final String PARAM_MIN_TIME_STEP = "minTimeStep";
    private static final String TAG = "OTF_WorkTimeManager";
    private static final String PREF_NAME = "work_time";
    /**
     * Cached on first use from whatever Context arrives then; later calls reuse it and ignore
     * their own context.
     */
    private static SharedPreferences sharedPreferences;

    private static SharedPreferences getPreferences(Context context) {
        if (sharedPreferences == null)
            sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return sharedPreferences;
    }

    public static void saveSettings(Context context, WorkSettings settings) {
        // All fields are written in one editor and applied together. Unparseable minute strings
        // become 90, 90 and 10, the same defaults the getters return when nothing was saved.
        SharedPreferences.Editor editor = getPreferences(context).edit()
            .putString(PARAM_WORK_TIME_FROM, settings.getWorkTimeFrom())
            .putString(PARAM_WORK_TIME_TO, settings.getWorkTimeTo())
            .putString(PARAM_WORK_TIME_MESSAGE, settings.getWorkTimeMessage())
            .putInt(PARAM_MIN_TIME_DELIVERY, parseInt(settings.getMinTimeDelivery(), 90))
            .putInt(PARAM_MIN_TIME_PICKUP, parseInt(settings.getMinTimePickup(), 90))
            .putInt(PARAM_MIN_TIME_STEP, parseInt(settings.getMinTimeStep(), 10));
        editor.apply();
    }

    public static String getWorkTimeFrom(Context context) {
        String from = getPreferences(context).getString(PARAM_WORK_TIME_FROM, "");
        // Pads a single-digit hour: "9:00" (length 4, contains a colon) becomes "09:00", while
        // "10:00" and the empty default pass through unchanged.
        from = from.contains(":") && from.length() == 4 ? "0" + from : from;
        return from;
    }

    public static String getWorkTimeTo(Context context) {
        String to = getPreferences(context).getString(PARAM_WORK_TIME_TO, "");
        to = to.contains(":") && to.length() == 4 ? "0" + to : to;
        return to;
    }

    public static String getWorkTimeMessage(Context context) {
        String message = getPreferences(context).getString(PARAM_WORK_TIME_MESSAGE, "");

        // An empty stored message falls back to the bundled resource, in which each literal
        // backslash-n sequence and each double space becomes a real line break.
        if (message.isEmpty()) {
            message = context.getString(R.string.work_time_message);
            message = message.replace("\\n", "\n").replace("  ", "\n");
        }

        return message;
    }

    /**
     * Work hours count as set only when both stored times contain a colon; with the empty defaults
     * this returns false.
     */
    public static boolean isWorkTimeEnabled(Context context) {
        return getWorkTimeFrom(context).contains(":") && getWorkTimeTo(context).contains(":");
    }

    public static int getMinTimeDelivery(Context context) {
        return getPreferences(context).getInt(PARAM_MIN_TIME_DELIVERY, 90);
    }

    public static int getMinTimePickup(Context context) {
        return getPreferences(context).getInt(PARAM_MIN_TIME_PICKUP, 90);
    }

    public static int getMinTimeStep(Context context) {
        return getPreferences(context).getInt(PARAM_MIN_TIME_STEP, 10);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null and empty input as well, so those
     * also yield defaultValue, but only non-empty text is logged.
     */
    private static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            if (text != null && !text.isEmpty()) {
                Log.e(TAG, "Не удалось распарсить строку:" + text);
            }

            return defaultValue;
        }
    }
}
