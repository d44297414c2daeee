/*
 * A SwitchCompat that colours its thumb, track and text from ColorManager; each of the three
 * constructors calls init after super. In the layout editor preview the default colours are kept.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;

import ru.dalnedor.otf.core.settings.ColorManager;

public class SwitchOTF extends SwitchCompat {

    public SwitchOTF(@NonNull Context context) {
        super(context);
        init();
    }

    public SwitchOTF(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchOTF(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            int accentColor = ColorManager.getAccentColor(getContext());
            // Order matters: ColorStateList takes the first matching state set, and the empty set
            // matches everything, so it must come after state_checked.
            final int[][] states = {
                    new int[]{android.R.attr.state_checked},
                    new int[]{}
            };
            // Checked thumb is the accent colour; unchecked is a fixed light grey.
            setThumbTintList(new ColorStateList(states, new int[]{
                    accentColor,
                    0xfff1f1f1
            }));
            // Checked track is the accent at half alpha (0x80 of 0xFF); unchecked is black at
            // alpha 0x42.
            setTrackTintList(new ColorStateList(states, new int[]{
                    ColorUtils.setAlphaComponent(accentColor, 0x80),
                    0x42000000
            }));
            setTextColor(ColorManager.getBackgroundTextColor(getContext()));
        }
    }

}
