/*
 * Static helpers that show themed AlertDialogs for messages, errors and yes/no confirmations. Each
 * dialog picks a dark or light theme from the configured background colour and tints its title and
 * message with the background text colour. Its buttons are tinted with the accent colour once the
 * dialog is shown. Error variants turn a SocketTimeoutException into a fixed lost-connection text,
 * and other throwables into their localized message, or into toString when that message is null. A
 * BadTokenException thrown on show is caught and dropped instead of crashing the app.
 */
package ru.dalnedor.otf.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.net.SocketTimeoutException;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.settings.ColorManager;

public class MessageManager {

    public static void showErrorDialog(Activity activity, Throwable e) {
        if (e instanceof SocketTimeoutException) {
            showDialog(activity, "Ошибка", "Потеряно соединение с сервером");
        } else {
            showDialog(activity, "Ошибка", e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
        }
    }

    public static void showErrorDialog(Context context, String msg) {
        showDialog(context, "Ошибка", msg);
    }

    /**
     * Close variants make the dialog non-cancelable and finish the activity when OK is pressed.
     */
    public static void showCloseErrorDialog(Activity activity, String msg) {
        showDialog(activity, "Ошибка", msg, true);
    }

    public static void showCloseErrorDialog(Activity activity, Throwable e) {
        if (e instanceof SocketTimeoutException) {
            showDialog(activity, "Ошибка", "Потеряно соединение с сервером", true);
        } else {
            showDialog(activity, "Ошибка", e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString(), true);
        }
    }


    /**
     * Untitled variant: passes an empty title.
     */
    public static void showDialog(Context context, String msg) {
        showDialog(context, "", msg);
    }

    public static void showDialog(Context context, String title, String msg) {
        showDialog(context, title, msg, false);
    }

    /**
     * A null context makes this a no-op.
     */
    public static void showDialog(Context context, String title, String msg, boolean closeActivity) {
        if (context == null) return;

        // A dark background selects the dark dialog theme, which keeps the tinted text readable.
        int dialogTheme = Utils.isColorDark(ColorManager.getBackgroundColor(context)) ?
                R.style.DialogDark : R.style.DialogLight;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, dialogTheme);

        // The span covers the whole text; for an empty title it has zero length and tints nothing.
        SpannableString ssBuilder = new SpannableString(title);
        ssBuilder.setSpan(
                new ForegroundColorSpan(ColorManager.getBackgroundTextColor(context)),
                0,
                ssBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ssMsg = new SpannableString(msg);
        ssMsg.setSpan(
                new ForegroundColorSpan(ColorManager.getBackgroundTextColor(context)),
                0,
                ssMsg.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        dialogBuilder.setTitle(ssBuilder)
                .setMessage(ssMsg)
                .setCancelable(!closeActivity)
                .setPositiveButton("ОК", (dialog, ok) -> {
                    // If the context is not an Activity, a closing dialog just cancels like a
                    // normal one.
                    if (closeActivity && context instanceof Activity) {
                        ((Activity) context).finish();
                    } else {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = dialogBuilder.create();
        // Dialog buttons exist only after the dialog is shown, so tinting has to wait for this
        // listener.
        dialog.setOnShowListener(dialog1 -> {
            Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btn.setTextColor(ColorManager.getAccentColor(context));
        });

        // BadTokenException is thrown when the window the dialog would attach to is no longer
        // valid, for example after its activity finished; the dialog is then silently dropped.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    public static void showConfirmationDialog(Context context, String msg, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        showConfirmationDialog(context, msg, yes, no, false);
    }


    public static void showConfirmationDialog(
            Context context,
            String msg,
            DialogInterface.OnClickListener yes,
            DialogInterface.OnClickListener no,
            boolean showCancelButton) {

        int dialogTheme = Utils.isColorDark(ColorManager.getBackgroundColor(context)) ?
                R.style.DialogDark : R.style.DialogLight;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, dialogTheme);

        SpannableString ssMsg = new SpannableString(msg);
        ssMsg.setSpan(
                new ForegroundColorSpan(ColorManager.getBackgroundTextColor(context)),
                0,
                ssMsg.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        dialogBuilder.setMessage(ssMsg);
        // No is labelled with a string resolved from the context, while Yes and Cancel pass
        // resource ids; both forms give the same localized label.
        dialogBuilder.setNegativeButton(context.getString(R.string.no), no);
        dialogBuilder.setPositiveButton(R.string.yes, yes);

        if (showCancelButton) {
            // A null listener means the neutral button only dismisses the dialog.
            dialogBuilder.setNeutralButton(R.string.cancel, null);
        }

        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(dialog1 -> {
            Button btnYes = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnYes.setTextColor(ColorManager.getAccentColor(context));
            Button btnNo = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNo.setTextColor(ColorManager.getAccentColor(context));

            // Tinted only when the neutral button was added.
            if (showCancelButton) {
                Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                btnCancel.setTextColor(ColorManager.getAccentColor(context));
            }
        });

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }
}
