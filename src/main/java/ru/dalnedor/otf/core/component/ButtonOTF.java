/*
 * A MaterialButton styled from the app's color settings. Text keeps its case and normal letter
 * spacing, and the fill is the accent color when enabled and a fixed color otherwise. Corners are
 * rounded to 8 dp.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import ru.dalnedor.otf.core.settings.ColorManager;

public class ButtonOTF extends MaterialButton {

    public ButtonOTF(@NonNull Context context) {
        super(context);
        init();
    }

    public ButtonOTF(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonOTF(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Colors are skipped in the layout editor, but the corner radius is still applied there.
        if (!isInEditMode()) {
            setAllCaps(false);
            setLetterSpacing(0f);
            // The first matching state wins: enabled gets the accent color, and any other state
            // gets the second entry.
            final int[][] states = {
                    new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_enabled},
            };
            final int[] colors = {
                    ColorManager.getAccentColor(getContext()),
                    520093696
            };
            final ColorStateList colorStateList = new ColorStateList(states, colors);
            setBackgroundTintList(colorStateList);
            setTextColor(ColorManager.getAccentTextColor(getContext()));
        }
        // 8 dp is converted with the system display metrics and rounded, so density 2.75 gives 22
        // px.
        setCornerRadius(
                Math.round(
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                8,
                                Resources.getSystem().getDisplayMetrics()
                        )
                )
        );
    }
}
