/*
 * Stores the app's color theme in the "colors" preferences file. saveColors parses each color
 * string of a ColorSchemeBottom into an int and writes it under one of the key constants. The
 * getters read those ints back, with a built-in default for any key that was never saved or was
 * skipped during parsing. One static SharedPreferences handle is opened lazily by whichever method
 * runs first and is then shared by all of them, so no setup call is needed, but every method still
 * takes a Context for that first open.
 */
package ru.dalnedor.otf.core.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.ColorSchemeBottom;

public class ColorManager {

    /**
     * Opened from the first Context passed in and kept for the process lifetime; once it is set,
     * later Contexts are ignored.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Preference keys shared by saveColors and the getters. Renaming one leaves earlier saved
     * values unreachable, so its getter falls back to its default.
     */
    public final static String primaryColorName = "primary_color";
    public final static String accentColorName = "accent_color";
    public final static String backgroundColorName = "background_color";
    public final static String primaryTextColorName = "primary_text_color";
    public final static String accentTextColorName = "accent_text_color";
    public final static String backgroundTextColorName = "background_text_color";
    public final static String backgroundTextSecondaryColorName = "background_text_secondary_color";
    public final static String tabBarColorName = "tabbar_color";
    public final static String tabColorName = "tab_color";


    /**
     * Returns the stored int, or the literal default while the key has never been written, for
     * example before the first saveColors call.
     */
    public static int getPrimaryColor(Context context) {
        return loadColor(context, primaryColorName, 0xfff9f0eb);
    }

    public static int getPrimaryTextColor(Context context) {
        return loadColor(context, primaryTextColorName, 0xff000000);
    }

    public static int getAccentColor(Context context) {
        return loadColor(context, accentColorName, 0xffec1d54);
    }

    public static int getAccentTextColor(Context context) {
        return loadColor(context, accentTextColorName, 0xffffffff);
    }

    public static int getBackgroundColor(Context context) {
        return loadColor(context, backgroundColorName, 0xffffffff);
    }

    public static int getBackgroundTextColor(Context context) {
        return loadColor(context, backgroundTextColorName, 0xff000000);
    }

    public static int getBackgroundSecondaryTextColor(Context context) {
        return loadColor(context, backgroundTextSecondaryColorName, 0xff8c8c8c);
    }

    public static int getTabBarColor(Context context) {
        return loadColor(context, tabBarColorName, 0xfff1f1f1);
    }

    public static int getTabColor(Context context) {
        return loadColor(context, tabColorName, 0xffa1a1a1);
    }

    /**
     * Not stored. It is derived from the current background color and picks one of two fixed
     * values through Utils.isColorDark, so saving a different background can switch which value
     * dialogs get.
     */
    public static int getDialogBackgroundColor(Context context) {
        if (Utils.isColorDark(getBackgroundColor(context))) {
            return 0xff535353;
        } else {
            return 0xffffffff;
        }
    }

    /**
     * A fixed value that ignores the saved scheme and needs no Context.
     */
    public static int getDividerColor() {
        return Color.parseColor("#ededed");
    }

    /**
     * Shared reader for every color getter. The default applies only while the key is absent from
     * the file.
     */
    private static int loadColor(Context context, String colorName, int defColor) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("colors", Context.MODE_PRIVATE);
        }

        return sharedPreferences.getInt(colorName, defColor);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called right afterwards already sees the new value.
     */
    private static void saveColor(Context context, String colorName, int colorValue) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("colors", Context.MODE_PRIVATE);
        }
        sharedPreferences.edit().putInt(colorName, colorValue).apply();
    }

    /**
     * Each color is parsed and saved in its own try block. A null or unparseable string makes
     * Color.parseColor throw, but only that key is skipped: its previous value or default survives
     * and the other colors are still written. For example, a null accent text with eight valid
     * strings updates eight keys and leaves accent_text_color unchanged. A null colors argument
     * throws NullPointerException inside every block, so nothing is saved.
     */
    public static void saveColors(Context context, ColorSchemeBottom colors) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("colors", Context.MODE_PRIVATE);
        }
        try {
            saveColor(context, primaryColorName, Color.parseColor(colors.getPrimaryColor()));
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            saveColor(context, primaryTextColorName, Color.parseColor(colors.getPrimaryColorText()));
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            saveColor(context, accentColorName, Color.parseColor(colors.getAccentColor()));
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            saveColor(context, accentTextColorName, Color.parseColor(colors.getAccentColorText()));
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            saveColor(context, backgroundColorName, Color.parseColor(colors.getBackgroundColor()));
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }

        try {
            saveColor(context, backgroundTextColorName, Color.parseColor(colors.getBackgroundColorText()));
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            saveColor(context, backgroundTextSecondaryColorName, Color.parseColor(colors.getBackgroundColorSecondaryText()));
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            saveColor(context, tabBarColorName, Color.parseColor(colors.getTabBarColor()));
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            saveColor(context, tabColorName, Color.parseColor(colors.getTabColor()));
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }

    }


}
