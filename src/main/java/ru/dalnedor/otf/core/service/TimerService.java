/*
 * Foreground service that counts down an order's remaining minutes and keeps an ongoing
 * notification showing the time left in Russian text. A start intent carries "minutes" and
 * "deliveryType". A CountDownTimer then ticks once a minute, recomputes minutesLeft and reposts
 * the notification. An intent with action "STOP", sent by the notification's close button, cancels
 * the timer. Both that and normal completion reset the stored timer minutes to 0 and stop the
 * service; completion also posts a separate finish notification. The static format helpers pick
 * Russian plural endings for minutes and hours.
 */
package ru.dalnedor.otf.core.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import ru.dalnedor.otf.MainActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.settings.LocalizationManager;
import ru.dalnedor.otf.core.settings.Settings;

public class TimerService extends Service {

    /**
     * Separate ids keep the finish notification from replacing the ongoing one, so
     * stopForeground(true) then removes only the ongoing one.
     */
    private int NOTIFICATION_TIMER_ID = 1;
    private int NOTIFICATION_FINISH_TIMER_ID = 2;

    private int minutesLeft = 0;

    private CountDownTimer countDownTimer;

    /**
     * 0 selects the delivery wording in getMinutesText; any other value selects the "will be ready
     * in" wording.
     */
    private int deliveryType = 0;

    public TimerService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.getAction() != null && intent.getAction().equals("STOP")) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            Settings.setOrderTimerMinutes(0, getApplicationContext());
            stopForeground(true);
            stopSelf();
        } else {
            minutesLeft = intent.getIntExtra("minutes", 0);
            deliveryType = intent.getIntExtra("deliveryType", 0);

            createNotificationChannel();
            // On API 26+ the channel must exist before startForeground, so it is created first.
            startForeground(NOTIFICATION_TIMER_ID, getNotification(getMinutesText(), true));

            if (countDownTimer != null) {
                countDownTimer.cancel(); // новый заказ заменяет прежний отсчёт
            }
            // The total span is minutes × 60,000 ms in int arithmetic, for example 30 → 1,800,000
            // ms, so values must stay below 35,792 to avoid overflow. With 0 minutes the timer
            // finishes almost at once and posts the finish notification.
            countDownTimer = new CountDownTimer(60 * minutesLeft * 1000, 60 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounds up so a partial minute still counts: 1,739,950 ms left is 28.9999
                    // minutes and shows as 29.
                    minutesLeft = (int) Math.ceil(millisUntilFinished / 60000.0);
                    updateNotification();
                }

                @Override
                public void onFinish() {
                    Settings.setOrderTimerMinutes(0, TimerService.this);
                    sendFinishNotification();
                    stopForeground(true);
                    stopSelf();
                }
            }.start();
        }

        // START_NOT_STICKY means the system does not restart the service after killing it, so a
        // countdown lost that way is not resumed.
        return START_NOT_STICKY;
    }

    private void sendFinishNotification() {
        Notification notification = new NotificationCompat.Builder(this, getPackageName() + ".timer")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(LocalizationManager.getOrderTimerFinishText(this))
                .setSmallIcon(R.drawable.ic_notify)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(LocalizationManager.getOrderTimerFinishText(this)))
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_FINISH_TIMER_ID, notification);
    }

        /**
         * Every call passes ongoing as true, which also makes setOnlyAlertOnce silence the
         * per-minute reposts after the first alert.
         */
        private Notification getNotification(String contentText, boolean ongoing) {
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        Intent stopSelf = new Intent(this, TimerService.class);
        stopSelf.setAction("STOP");
        // Request code 1 targets this service with action "STOP", so the close button lands in the
        // stop branch of onStartCommand.
        PendingIntent pStopSelf = PendingIntent.getService(this, 1,
                stopSelf, 0);
        return new NotificationCompat.Builder(this, getPackageName() + ".timer")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(contentText)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .addAction(0, "Закрыть", pStopSelf)
                .setOnlyAlertOnce(ongoing)
                .setAutoCancel(ongoing)
                .setOngoing(ongoing)
                .build();
    }

    private String getMinutesText() {
        if (deliveryType == 0) {
            return "Ваш заказ будет доставлен приблизительно через " + formatTime(minutesLeft);
        } else {
            return "Ваш заказ будет готов через " + formatTime(minutesLeft);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reposting under the foreground notification's id replaces it in place.
     */
    private void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_TIMER_ID, getNotification(getMinutesText(), true));
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(
                            getPackageName() + ".timer",
                            "Таймер готовности заказа",
                            NotificationManager.IMPORTANCE_DEFAULT
                    );
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Example: 135 → 2 hours and 15 minutes → "2 часа 15 минут". An exact hour such as 120 gives
     * "2 часа " with a trailing space, since formatMinutes(0) is empty, and 0 gives an empty
     * string.
     */
    public static String formatTime(int totalMinutes) {
        if (totalMinutes < 60) {
            return formatMinutes(totalMinutes);
        } else {
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;

            return formatHours(hours) + " " +
                    formatMinutes(minutes);
        }
    }

    /**
     * Uses the forms that follow "через": last digit 1 gives "минуту", 2–4 give "минуты", all
     * others "минут". For example 21 → "21 минуту", 23 → "23 минуты", 12 → "12 минут".
     */
    public static String formatMinutes(int totalMinutes) {
        if (totalMinutes == 0) return "";
        int modulo = totalMinutes % 10;
        // 11..14 take the plural form despite their last digit
        int moduloHundred = totalMinutes % 100;

        if (modulo < 5 && modulo != 0 && (moduloHundred < 11 || moduloHundred > 14)) {
            if (modulo == 1) {
                return totalMinutes + " минуту";
            } else {
                return totalMinutes + " минуты";
            }
        } else return totalMinutes + " минут";
    }

    /**
     * Same rule as formatMinutes with hour forms, but 0 is not special-cased and yields "0 часов";
     * formatTime always passes at least 1.
     */
    public static String formatHours(int totalHours) {
        int modulo = totalHours % 10;
        // 11..14 take the plural form despite their last digit
        int moduloHundred = totalHours % 100;

        if (modulo < 5 && modulo != 0 && (moduloHundred < 11 || moduloHundred > 14)) {
            if (modulo == 1) {
                return totalHours + " час";
            } else {
                return totalHours + " часа";
            }
        } else return totalHours + " часов";
    }
}
