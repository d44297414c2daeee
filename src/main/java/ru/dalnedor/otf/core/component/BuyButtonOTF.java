/*
 * A bold, single-line, pill-backed text label that acts as a button. It routes clicks through
 * itself, runs the caller's listener, then plays a short pulse that scales the view up and back.
 * The background drawable is tinted with the accent color, and sizes are set in dp.
 */
package ru.dalnedor.otf.core.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.settings.ColorManager;

public class BuyButtonOTF extends AppCompatTextView implements View.OnClickListener {

    /**
     * The pulse now running, kept so the next click can cancel it.
     */
    private ObjectAnimator objectAnimator;

    /**
     * The caller's listener, stored by setOnClickListener and run from onClick; when null, clicks
     * only animate.
     */
    private OnClickListener _wrappedOnClickListener;

    public BuyButtonOTF(Context context) {
        super(context);
        init();
    }

    public BuyButtonOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BuyButtonOTF(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Registers this view as the real listener through the base class, which also makes the
        // view clickable. Later setOnClickListener calls only replace the stored listener.
        super.setOnClickListener(this);

        Drawable drawable = getContext().getDrawable(R.drawable.bg_label);
        // SRC_ATOP keeps the drawable's shape and paints it in the accent color.
        drawable.setColorFilter(
                ColorManager.getAccentColor(getContext()),
                PorterDuff.Mode.SRC_ATOP
        );
        setBackground(drawable);

        setTextColor(ColorManager.getAccentTextColor(getContext()));
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        setMinHeight(
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        35,
                        getContext().getResources().getDisplayMetrics()
                )
        );
        // 12 dp of side padding, truncated to whole pixels. Top and bottom stay 0, so the 35 dp
        // minimum sets the height.
        int horizontalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                12,
                getContext().getResources().getDisplayMetrics()
        );
        setPadding(horizontalPadding, 0, horizontalPadding, 0);

        setTypeface(null, Typeface.BOLD);
    }

    private void animateBuyLayout() {
        // Cancelling fires onAnimationCancel, which sets scale back to 1, so the new pulse starts
        // from normal size.
        if (objectAnimator != null)
            objectAnimator.cancel();

        // Only end values are given, so the animator starts from the current scale. With one
        // repeat in reverse, a pulse runs 310 ms up to 1.2 and 310 ms back.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);

        objectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhX, pvhY);
        objectAnimator.setDuration(310);
        objectAnimator.setRepeatCount(1);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                setScaleX(1.0f);
                setScaleY(1.0f);
            }
        });

        objectAnimator.start();
    }

    @Override
    public void onClick(View v) {
        // The caller's listener runs before the animation starts.
        if (_wrappedOnClickListener != null)
            _wrappedOnClickListener.onClick(v);

        animateBuyLayout();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Intercept the listener
        _wrappedOnClickListener = l;
    }

}
