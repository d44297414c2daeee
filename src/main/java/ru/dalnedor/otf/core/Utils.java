/*
 * Static helpers shared by screens: formatting money with the app's currency sign, a brightness
 * test for colours, animated expand and collapse of a view's height, status-bar and action-bar
 * colouring, hiding the keyboard, checking times against a range, and a common check of Retrofit
 * responses that shows the error dialog itself. Height animations share RUNNING_ANIMATIONS:
 * starting one on a view cancels the running one, and a cancelled animator leaves the view's final
 * height and visibility to its successor.
 */
package ru.dalnedor.otf.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.WeakHashMap;

import retrofit2.Response;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.model.Currency;
import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.LocalizationManager;

public class Utils {

    private static final String TAG = "OTF_Utils";

    /** Идущие анимации высоты (expand/collapse), чтобы новая отменяла предыдущую */
    private static final Map<View, Animator> RUNNING_ANIMATIONS = new WeakHashMap<>();

    /**
     * Сумма с символом валюты: "150 ₽", "99.5 ₽" (целая сумма - без ".0")
     */
    public static String formatMoney(float amount) {
        // Rounds half-up to two places, then drops trailing zeros: 150f gives "150", 99.5f gives
        // "99.5", 12.345f gives "12.35". toPlainString keeps 1500 from printing as "1.5E+3" after
        // stripping.
        String value = new BigDecimal(Float.toString(amount))
                .setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros()
                .toPlainString();
        return value + " " + getCurrencySymbol();
    }

    /**
     * Prefers the HTML entity code, decoded to text; otherwise uses symbolCode; with both empty
     * the result is "", and formatMoney then ends with a bare space.
     */
    private static String getCurrencySymbol() {
        Currency currency = LocalizationManager.getCurrency();
        String code = currency.getCodeHTML();
        if (code == null || code.isEmpty()) {
            return currency.getSymbolCode() == null ? "" : currency.getSymbolCode();
        }
        return HtmlCompat.fromHtml(code, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
    }

    /**
     * Тёмный ли цвет (по воспринимаемой яркости)
     */
    public static boolean isColorDark(int color) {
        // Weights each channel by perceived luma (0.299, 0.587, 0.114): pure red scores 0.299 and
        // is dark, white scores 1.0, and grey 128 scores about 0.502 and counts as light.
        double brightness = (0.299 * Color.red(color)
                + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return brightness < 0.5;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Плавно раскрыть view до высоты её содержимого.
     *
     * @param duration длительность анимации в мс; 0 или меньше - по 1 dp на мс
     */
    public static void expand(View view, int duration) {
        // Measures against the parent's exact width so wrapping text reports its true height; it
        // falls back to an unspecified width if the parent is not a View or is not laid out yet.
        int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
        int widthSpec = parentWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A hidden view starts from 0, not from a stale height; a visible one starts where it is
        // now, even mid-collapse.
        int startHeight = view.getVisibility() == View.VISIBLE ? view.getHeight() : 0;
        int targetHeight = view.getMeasuredHeight();

        // The height is pinned before the view becomes visible, so it does not flash at full size
        // for one frame.
        view.getLayoutParams().height = startHeight;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, startHeight, targetHeight, duration, false);
    }

    /**
     * Плавно свернуть view до нулевой высоты и скрыть (GONE).
     *
     * @param duration длительность анимации в мс; 0 или меньше - по 1 dp на мс
     */
    public static void collapse(View view, int duration) {
        // Collapsing a view that is already GONE does nothing and registers no animation.
        if (view.getVisibility() == View.GONE) return;
        animateHeight(view, view.getHeight(), 0, duration, true);
    }

    private static void animateHeight(View view, int from, int to, int duration, boolean hideAtEnd) {
        // A running animation on the same view is cancelled first; its listener marks it
        // cancelled, so its end handler does not undo this one.
        Animator running = RUNNING_ANIMATIONS.remove(view);
        if (running != null) {
            running.cancel();
        }

        if (duration <= 0) {
            float density = view.getResources().getDisplayMetrics().density;
            // Derives about 1 dp per millisecond: 300 px at density 2 gives 150 ms; equal from and
            // to give 0 ms.
            duration = (int) (Math.abs(to - from) / density);
        }

        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            // Each frame writes the height into the layout params and requests a new layout.
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animator must not touch the map, because the entry now belongs to
                // the animation that replaced it.
                if (canceled) return;
                RUNNING_ANIMATIONS.remove(view);
                if (hideAtEnd) {
                    view.setVisibility(View.GONE);
                }
                // Restores WRAP_CONTENT so later content changes resize the view; after a collapse
                // the view is already GONE, so this takes no space.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        // Registered before start(), so a call made during the animation finds it and cancels it.
        RUNNING_ANIMATIONS.put(view, animator);
        animator.start();
    }

    public static void setColorStatusBar(Activity activity, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor has an effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent flag cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Строка состояния и строка действий в основном цвете (светлая строка состояния - с тёмными значками),
     * заголовок (задан заранее) - в цвете текста на основном; showBack - ещё и стрелка "назад" того же цвета
     */
    public static void setActionBarColors(AppCompatActivity activity, boolean showBack) {
        setColorStatusBar(activity, ColorManager.getPrimaryColor(activity));
        if (!isColorDark(ColorManager.getPrimaryColor(activity))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A light primary colour on API 23+ gets dark status-bar icons; setSystemUiVisibility
            // replaces all flags with this one value.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        ActionBar actionBar = activity.getSupportActionBar();
        //noinspection ConstantConditions
        actionBar.setBackgroundDrawable(new ColorDrawable(ColorManager.getPrimaryColor(activity)));
        // The title must already be set; it is rewrapped with a span in the primary text colour.
        SpannableString s = new SpannableString(actionBar.getTitle());
        s.setSpan(new ForegroundColorSpan(ColorManager.getPrimaryTextColor(activity)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        if (showBack) {
            Drawable backIcon = activity.getDrawable(R.drawable.ic_back);
            // SRC_ATOP paints the icon's shape in the title colour, so the arrow matches the
            // title.
            backIcon.setColorFilter(ColorManager.getPrimaryTextColor(activity), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies a window token for
            // hideSoftInputFromWindow.
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Попадает ли время time ("H:mm" / "HH:mm") в промежуток [from, to].
     * Пустая граница - без ограничения; если to раньше from, промежуток идёт через полночь.
     */
    public static boolean checkTimeRange(String from, String to, String time) {
        // Bounds are inclusive, and a time that cannot be parsed is accepted. Example: "22:00" to
        // "02:00" gives f=1320 and e=120; since f > e the range wraps midnight, so "23:30" (1410)
        // matches and "12:00" (720) does not. With from empty and to "18:00", only t <= 1080
        // matches.
        int t = parseMinutes(time);
        if (t < 0) {
            Log.w(TAG, "Не удалось разобрать время: " + time);
            return true;
        }
        int f = parseMinutes(from);
        int e = parseMinutes(to);
        if (f < 0 && e < 0) return true;
        if (f < 0) return t <= e;
        if (e < 0) return t >= f;
        if (f <= e) return t >= f && t <= e;
        return t >= f || t <= e;
    }

    /** "H:mm[:ss]" -> минуты от полуночи, -1 если пусто или не разобрать */
    private static int parseMinutes(String time) {
        if (time == null || time.trim().isEmpty()) return -1;
        String[] parts = time.trim().split(":");
        if (parts.length < 2) return -1;
        try {
            // "9:05" gives 545; seconds are ignored and hours are not range-checked, so "24:00"
            // gives 1440; "9" or "a:b" give -1.
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static <T extends CommonResult> boolean checkResponseSuccess(Activity activity,
                                                                        Response<T> response) {
        // Shows a plain error dialog and keeps the screen open.
        return checkResponseSuccess(activity, response, false);
    }

    /**
     * true, если ответ успешен; иначе показывает ошибку (с закрытием экрана, если closeActivity)
     */
    public static <T extends CommonResult> boolean checkResponseSuccess(Activity activity,
                                                                        Response<T> response,
                                                                        boolean closeActivity) {
        T body = response == null ? null : response.body();
        // Success needs an HTTP 2xx status, a non-null body and body.isSuccess(); Retrofit's
        // body() is null for non-2xx responses.
        if (response != null && response.isSuccessful() && body != null && body.isSuccess()) {
            return true;
        }

        String message;
        // Message priority: the server's errDescription (reachable only on 2xx with isSuccess
        // false), then the HTTP code, then a generic text for a null response or missing body.
        if (body != null && body.errDescription != null && !body.errDescription.isEmpty()) {
            message = body.errDescription;
        } else if (response != null && !response.isSuccessful()) {
            message = "Сервер вернул ошибку (код " + response.code() + "). Попробуйте позже";
        } else {
            message = "Не удалось получить данные с сервера. Попробуйте позже";
        }
        Log.w(TAG, "Неуспешный ответ сервера: " + message);

        // closeActivity picks the dialog variant that also closes the screen.
        if (closeActivity) {
            MessageManager.showCloseErrorDialog(activity, message);
        } else {
            MessageManager.showErrorDialog(activity, message);
        }
        return false;
    }
}
