/*
 * A radio button colored from the app's color settings. Its button takes the accent color in every
 * state, the selection highlight is the accent color, and the label uses the background text
 * color.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import ru.dalnedor.otf.core.settings.ColorManager;

public class RadioButtonOTF extends AppCompatRadioButton {

    public RadioButtonOTF(@NonNull Context context) {
        super(context);
        init();
    }

    public RadioButtonOTF(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadioButtonOTF(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Skipped in the layout editor, where the default style shows.
        if (!isInEditMode()) {
            setSupportButtonTintList(
                    ColorStateList.valueOf(ColorManager.getAccentColor(getContext()))
            );
            setHighlightColor(ColorManager.getAccentColor(getContext()));
            setTextColor(ColorManager.getBackgroundTextColor(getContext()));
        }
    }

}
