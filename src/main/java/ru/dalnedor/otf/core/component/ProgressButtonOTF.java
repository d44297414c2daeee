/*
 * A themed button that can show a spinning progress bar over itself while loading. setLoading
 * inserts the bar into the parent FrameLayout with elevation, hides the label by making it
 * transparent, and blocks clicks. Turning loading off removes the bar and restores the accent text
 * color.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.dalnedor.otf.core.settings.ColorManager;

public class ProgressButtonOTF extends ButtonOTF {

    private ProgressBar progressBar;
    private boolean isLoading = false;

    public ProgressButtonOTF(@NonNull Context context) {
        super(context);
        init();
    }

    public ProgressButtonOTF(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressButtonOTF(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        // The bar appears only when the parent is a FrameLayout; in other parents only
        // clickability changes. The bar must not already be attached when loading turns on, since
        // a view can have only one parent.
        if (getParent() instanceof FrameLayout) {
            if (isLoading) {
                // The bar is square and 50 px shorter than the button, so a 150 px tall button
                // gets a 100 px bar.
                int buttonHeight = this.getMeasuredHeight() - 50;
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(buttonHeight, buttonHeight);
                params.gravity = Gravity.CENTER;
                ((FrameLayout) getParent()).addView(this.progressBar, 0, params);
                progressBar.setElevation(10);
                this.setTextColor(Color.TRANSPARENT);
            } else {
                ((FrameLayout) getParent()).removeView(this.progressBar);
                this.setTextColor(ColorManager.getAccentTextColor(getContext()));
            }
        }
        // Applied whatever the parent type, so a loading button ignores taps.
        setClickable(!loading);
    }

    /**
     * Runs after ButtonOTF's own setup. The bar is built once, tinted with the accent text color,
     * and reused across loading cycles.
     */
    private void init() {
        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(
                ColorManager.getAccentTextColor(getContext()),
                PorterDuff.Mode.MULTIPLY
        );
    }
}
