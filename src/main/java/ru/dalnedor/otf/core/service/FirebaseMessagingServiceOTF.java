/*
 * Handles Firebase Cloud Messaging callbacks: each incoming message's data payload becomes a
 * system notification, and each new registration token is reported to the backend.
 * onMessageReceived reads the payload keys, optionally downloads a large image with Glide, then
 * hands everything to sendNotification. That method builds a notification whose tap reopens
 * SplashActivity with the action type and id as extras. onNewToken subscribes to the "android"
 * topic and sends the token with the stored client id, saving the client id the server returns.
 */
package ru.dalnedor.otf.core.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.SplashActivity;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Statistics;
import ru.dalnedor.otf.core.model.request.SetDeviceTokenRequest;
import ru.dalnedor.otf.core.model.response.SetDeviceTokenResponse;
import ru.dalnedor.otf.core.settings.Settings;

public class FirebaseMessagingServiceOTF extends FirebaseMessagingService {

    private final static String TAG = "otf_MesService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Statistics.logNotificationReceived();
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, "Data: " + data.toString());

        String bigImage = data.get("bigImage");
        String title = data.get("title");
        String contentText = data.get("contentText");
        // Absent keys give 0, while a present but non-numeric value makes Integer.parseInt throw
        // NumberFormatException. The payload key is "actionID"; the extra it feeds is named
        // "action_id".
        int actionType = data.containsKey("actionType") ? Integer.parseInt(data.get("actionType")) : 0;
        int actionId = data.containsKey("actionID") ? Integer.parseInt(data.get("actionID")) : 0;

        Bitmap bitmap = null;
        if (bigImage != null && !bigImage.isEmpty()) {
            // сообщение обрабатывается в фоновом потоке: картинку загружаем здесь же, до показа уведомления
            try {
                // submit().get() blocks until Glide delivers the bitmap. On failure the bitmap
                // stays null and the notification is still shown, without a picture.
                bitmap = Glide.with(this).asBitmap().load(bigImage).submit().get();
            } catch (ExecutionException | InterruptedException e) {
                Log.e(TAG, "Не удалось загрузить картинку уведомления: " + bigImage, e);
            }
        }

        sendNotification(bitmap, title, contentText, actionType, actionId);
    }

    private void sendNotification(Bitmap bitmap, String title, String contentText,
                                  int actionType,
                                  int actionId) {
        Log.d(TAG, "begin sendNotification method. title: " + title + "; contentText: " + contentText);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On API 26+ a notification needs an existing channel, and this id (package name plus
        // ".promo") must match the one passed to the builder below. Creating an already existing
        // channel again is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(
                            getPackageName() + ".promo",
                            getString(R.string.notifications_chanel_promo),
                            NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManagerCreateChannel =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManagerCreateChannel.createNotificationChannel(channel);
        }

        // NEW_TASK with CLEAR_TASK clears the task the activity is launched into, so a tap starts
        // fresh at SplashActivity, which receives the three extras.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("opened_from_notification", true);
        intent.putExtra("action_type", actionType);
        intent.putExtra("action_id", actionId);
        // One random value serves as both request code and notification id. Each push therefore
        // gets its own notification and its own PendingIntent instead of replacing an earlier
        // one's extras.
        int notificationId = new Random().nextInt();
        PendingIntent resultPendingIntent = PendingIntent
                .getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        // Empty text stands in for a missing contentText; the title gets the same treatment inline
        // in the builder.
        if (contentText == null) {
            contentText = "";
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notification = new NotificationCompat
                .Builder(this, getPackageName() + ".promo")
                .setContentTitle(title == null ? "" : title)
                .setContentText(contentText)
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.ic_notify)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(resultPendingIntent);
        // With an image, the expanded view shows it through BigPictureStyle; without one,
        // BigTextStyle is used.
        if (bitmap != null) {
            notification.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        } else {
            notification.setStyle(new NotificationCompat.BigTextStyle());
        }
        notificationManager.notify(notificationId, notification.build());
    }

    /**
     * Called by Firebase when a registration token is issued or rotated; the result of the topic
     * subscription call is not awaited.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d(TAG, "Firebase token: " + token);
        FirebaseMessaging.getInstance().subscribeToTopic("android");
        updateFirebaseToken(token);
    }

    private void updateFirebaseToken(String token) {
        // Pairs the currently stored client id with the new token; enqueue sends the request
        // asynchronously.
        SetDeviceTokenRequest setDeviceTokenRequest =
                new SetDeviceTokenRequest(Settings.getClientID(this), token);

        App.getApi().setDeviceToken(setDeviceTokenRequest).enqueue(new Callback<SetDeviceTokenResponse>() {
            @Override
            public void onResponse(@NonNull Call<SetDeviceTokenResponse> call, @NonNull Response<SetDeviceTokenResponse> response) {
                // The returned client id is stored only on a successful HTTP status with a
                // non-null body whose success flag is set. Every other path, including network
                // failure, only logs and leaves the stored id unchanged.
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        Log.e("OTF_", "Ошибка обновления токена на сервере: пустой ответ от сервера");
                        return;
                    }

                    if (response.body().isSuccess()) {
                        Settings.setClientID(response.body().getClientID(),
                                getApplicationContext());
                    } else {
                        Log.e("OTF_", "Ошибка обновления токена на сервере: " + response.body().errDescription);
                    }
                } else {
                    Log.e("OTF_", "Ошибка обновления токена на сервере: " + response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<SetDeviceTokenResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
                Log.e("OTF_", "Ошибка обновления токена на сервере: " + t.getLocalizedMessage());
            }
        });
    }
}
