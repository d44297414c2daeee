/*
 * A "− value +" counter view that inflates its buttons and text into itself and keeps value at or
 * above minValue, read from android:min. By default button clicks go through increment and
 * decrement into changeValue, the only path that notifies the listener and reports which action
 * caused the change. setValue clamps without a callback, and a custom click listener replaces the
 * default action entirely.
 */
package ru.dalnedor.otf.core.component.number_picker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.settings.ColorManager;

/**
 * Счётчик "− значение +". Минимум 0, либо android:min из разметки.
 * Слушатель, заданный setOnIncreaseClickListener / setOnDecreaseClickListener,
 * заменяет стандартное действие кнопки (increment / decrement).
 */
public class NumberPicker extends LinearLayout {

    private Button btnDecrease;
    private Button btnIncrease;
    private TextView tvValue;

    private int minValue;
    private int value;
    private ValueChangedListener valueChangedListener;

    public NumberPicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Reads android:min from the XML attributes; if it is missing the minimum is 0, and the
        // value starts at that minimum.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.min});
        minValue = a.getInt(0, 0);
        a.recycle();
        value = minValue;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_number_picker, this, true);
        btnDecrease = findViewById(R.id.btnDecrease);
        btnIncrease = findViewById(R.id.btnIncrease);
        tvValue = findViewById(R.id.tvValue);

        // Passing null installs the default actions; this must follow findViewById, since both
        // methods use the buttons.
        setOnIncreaseClickListener(null);
        setOnDecreaseClickListener(null);
        updateText();
        setColors();
    }

    private void setColors() {
        if (isInEditMode()) return;
        ColorStateList accent = ColorStateList.valueOf(ColorManager.getAccentColor(getContext()));
        ViewCompat.setBackgroundTintList(btnDecrease, accent);
        ViewCompat.setBackgroundTintList(btnIncrease, accent);
        btnDecrease.setTextColor(ColorManager.getAccentTextColor(getContext()));
        btnIncrease.setTextColor(ColorManager.getAccentTextColor(getContext()));
        tvValue.setTextColor(ColorManager.getBackgroundTextColor(getContext()));
    }

    public void setOnValueChangedListener(ValueChangedListener listener) {
        this.valueChangedListener = listener;
    }

    /** null - вернуть стандартное действие (increment) */
    public void setOnIncreaseClickListener(@Nullable OnClickListener listener) {
        // A custom listener must call increment() itself if the value should still change.
        btnIncrease.setOnClickListener(listener != null ? listener : v -> increment());
    }

    /** null - вернуть стандартное действие (decrement) */
    public void setOnDecreaseClickListener(@Nullable OnClickListener listener) {
        btnDecrease.setOnClickListener(listener != null ? listener : v -> decrement());
    }

    public int getValue() {
        return value;
    }

    /** Задать значение без вызова слушателя */
    public void setValue(int value) {
        // Clamps only from below: with min 1, setValue(0) shows 1; there is no upper bound.
        this.value = Math.max(minValue, value);
        updateText();
    }

    public void increment() {
        changeValue(value + 1, ActionEnum.INCREMENT);
    }

    public void decrement() {
        changeValue(value - 1, ActionEnum.DECREMENT);
    }

    private void changeValue(int newValue, ActionEnum action) {
        // Stepping below the minimum is ignored without a callback: with min 0 and value 0,
        // decrement() does nothing.
        if (newValue < minValue || newValue == value) return;
        value = newValue;
        updateText();
        if (valueChangedListener != null) {
            // The listener receives the new value and whether a "+" or "−" step caused it.
            valueChangedListener.valueChanged(value, action);
        }
    }

    private void updateText() {
        tvValue.setText(String.valueOf(value));
    }
}
