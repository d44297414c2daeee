/*
 * A dropdown-suggestion text field that debounces filtering. Each text change shows an optional
 * progress bar and reschedules one delayed message, and the base class filters the text only when
 * that message fires. When filtering finishes the bar is hidden again. The field's underline takes
 * its color from focus, using the app's color settings.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import ru.dalnedor.otf.core.settings.ColorManager;

public class AutoCompleteEditTextOTF extends AppCompatAutoCompleteTextView {

    /**
     * Message code for the pending filter request; removing by this code drops any request not yet
     * delivered.
     */
    private static final int MESSAGE_TEXT_CHANGED = 100;

    /**
     * Delay in milliseconds between the last text change and the filter run; a new value applies
     * to the next scheduled request.
     */
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;
    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

    private ProgressBar mLoadingIndicator;

    /**
     * Bound to the Looper of the thread that builds the view, so filtering runs there. The key
     * code handed on is arg1, which obtainMessage(what, obj) leaves at 0.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            AutoCompleteEditTextOTF.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public AutoCompleteEditTextOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }

    public void setAutoCompleteDelay(int autoCompleteDelay) {
        mAutoCompleteDelay = autoCompleteDelay;
    }

    /**
     * Called by the base class on each text change. With the 750 ms default, keys typed at 0 ms
     * and 300 ms leave one message, which fires at 1050 ms with the full text.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }

        // Убираем все сообщения, вызываем повторую фильтрацию и указываем новую задержку
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), mAutoCompleteDelay);
    }

    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    private void init() {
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
