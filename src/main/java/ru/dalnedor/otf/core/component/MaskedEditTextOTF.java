/*
 * A masked input field from the masking library, recolored the same way as the plain text field.
 * Its underline is the accent color while focused and the secondary-text color otherwise, and text
 * and hint use the app's colors. Every constructor runs init, so fields made in code and fields
 * inflated from layout both get the colors.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import ru.dalnedor.otf.core.settings.ColorManager;

public class MaskedEditTextOTF extends MaskedEditText {

    public MaskedEditTextOTF(@NonNull Context context) {
        super(context);
        init();
    }

    public MaskedEditTextOTF(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedEditTextOTF(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The first matching entry wins, so focus picks the accent color and the negated state
        // covers all the rest.
        int[][] colorStates = {
                new int[]{android.R.attr.state_focused},
                new int[]{-android.R.attr.state_focused}
        };
        int[] color = new int[]{
                ColorManager.getAccentColor(getContext()),
                ColorManager.getBackgroundSecondaryTextColor(getContext())
        };
        setSupportBackgroundTintList(new ColorStateList(colorStates, color)
        );
        setTextColor(ColorManager.getBackgroundTextColor(getContext()));
        setHintTextColor(ColorManager.getBackgroundSecondaryTextColor(getContext()));
    }
}
