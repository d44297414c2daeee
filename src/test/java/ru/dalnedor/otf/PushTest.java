/*
 * Checks that push messages handed to FirebaseMessagingServiceOTF become notifications whose tap
 * leads through the splash and catalog to the screen that actionType and actionID name, and that
 * each new device token reaches the server under one kept client id. receive runs the service on
 * its own thread as FCM does, waits for it, rethrows its failure, and returns the single
 * notification that was not shown before. tap empties the queue of started activities, fires the
 * notification's content intent and follows it to MainActivity, so the next follow sees only
 * screens started by that tap.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.service.FirebaseMessagingServiceOTF;
import ru.dalnedor.otf.core.settings.Settings;

/** Push messages (a notification that opens the screen of its action) and the device token. */
public class PushTest extends AppTest {

    /**
     * Built with create() so the service's onCreate has run; both onNewToken calls in one test
     * reach this same instance.
     */
    private final FirebaseMessagingServiceOTF service =
            Robolectric.buildService(FirebaseMessagingServiceOTF.class).create().get();

    @Test
    public void tappedProductMessageOpensTheProductCard() {
        signIn("79990000012");
        // Data values are strings, as in an FCM data payload; actionType "3" with actionID "1001"
        // asks for product 1001.
        Notification notification = receive(Map.of("title", "Новинка", "contentText", "Попробуйте Маргариту",
                "actionType", "3", "actionID", "1001"));
        assertEquals("Новинка", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Попробуйте Маргариту", notification.extras.getString(Notification.EXTRA_TEXT));

        tap(notification);
        // tap stops at MainActivity; the product card is the screen the catalog then starts for
        // action 3.
        ProductActivity product = follow(ProductActivity.class);
        waitFor("карточка товара", () -> texts(product).contains("Маргарита"));
    }

    @Test
    public void newTokenIsSentAndTheClientIdKept() {
        service.onNewToken("token-1");
        // The server's token map is read only after Settings holds a client id.
        waitFor("client id", () -> Settings.getClientID(app()) != null);
        // deviceTokens is keyed by client id, so the first token registers client 1.
        assertEquals(Map.of(1, "token-1"), server.deviceTokens());

        service.onNewToken("token-2");
        waitFor("новый токен", () -> server.deviceTokens().containsValue("token-2"));
        // The second token replaces the value under key 1 instead of adding a client 2, and the
        // saved id below stays 1.
        assertEquals(Map.of(1, "token-2"), server.deviceTokens());
        assertEquals(Integer.valueOf(1), Settings.getClientID(app()));
    }

    @Test
    public void notificationStartsTheSplashWithItsActionAndShowsItsOwnPicture() {
        Notification promo = receive(Map.of("title", "Акция", "actionType", "2", "actionID", "1",
                "bigImage", server.url() + "img/promo.png"));
        assertEquals(app().getPackageName() + ".promo", promo.getChannelId());
        // getSavedIntent reads the intent inside the PendingIntent without sending it.
        Intent intent = shadowOf(promo.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("opened_from_notification", false));
        // The string data are parsed to int extras: "2" becomes action_type 2 and "1" action_id 1.
        assertEquals(2, intent.getIntExtra("action_type", 0));
        assertEquals(1, intent.getIntExtra("action_id", 0));
        assertTrue("картинка уведомления", promo.extras.get(Notification.EXTRA_PICTURE) instanceof Bitmap);

        // a second message, the first one still shown: its own action, no picture
        Notification plain = receive(Map.of("title", "Привет"));
        // This notification must carry its own intent: had it reused the first one's extras, these
        // reads would give 2 and 1.
        intent = shadowOf(plain.contentIntent).getSavedIntent();
        // A default of -1 makes the check prove the extra is present with 0, not merely absent.
        assertEquals(0, intent.getIntExtra("action_type", -1));
        assertEquals(0, intent.getIntExtra("action_id", -1));
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void eachActionOpensItsScreenAndAnUnknownIdJustTheCatalog() {
        signIn("79990000013");
        tap(receive(Map.of("actionType", "2", "actionID", "1")));
        waitFor("акция", () -> dialogTexts() != null);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Скидка 10% по промокоду OTF10"));

        tap(receive(Map.of("actionType", "4", "actionID", "1001")));
        Intent orders = nextStarted();
        assertEquals(OrdersActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(1001, orders.getIntExtra("orderID", 0));

        // a review of the user's order: the app loads the orders and opens it; an id of no order: just the catalog
        post("performOrder", "{\"name\":\"Анна\",\"phone\":\"+79990000013\",\"deliveryWayID\":1,"
                + "\"paymentTypeID\":0,\"idPointSelfDelivery\":1,\"productItems\":[{\"id\":2001,\"count\":1}]}");
        // The performOrder call above gives this user order 1001, so action 5 with id 1001 names
        // an existing order.
        tap(receive(Map.of("actionType", "5", "actionID", "1001")));
        OrderReviewActivity review = follow(OrderReviewActivity.class);
        assertTrue(texts(review).toString(), texts(review).contains("Заказ №1001"));
        // Id 999 belongs to no order: the tap ends in the catalog and no further screen is
        // started.
        MainActivity catalog = tap(receive(Map.of("actionType", "5", "actionID", "999")));
        waitFor("каталог", () -> texts(catalog).contains("Маргарита"));
        assertNull(nextStarted());
    }

    @Test
    public void reviewOfAnOrderAnsweredWhileTheAppIsInTheBackgroundOpensOnReturn() {
        signIn("79990000014");
        post("performOrder", "{\"name\":\"Анна\",\"phone\":\"+79990000014\",\"deliveryWayID\":1,"
                + "\"paymentTypeID\":0,\"idPointSelfDelivery\":1,\"productItems\":[{\"id\":2001,\"count\":1}]}");
        launch();
        follow(MainActivity.class);
        Intent review = new Intent(app(), MainActivity.class).putExtra("action_type", 5).putExtra("action_id", 1001);
        ActivityController<MainActivity> main;
        // While this block holds the server's monitor, any server code synchronized on it waits,
        // so such a reply cannot arrive before the activity is paused and stopped.
        synchronized (server) {                                            // сервер ответит, когда приложение свёрнуто
            main = Robolectric.buildActivity(MainActivity.class, review).setup();
            main.pause().stop();
        }
        // The orders arrive while the activity is stopped; the review must not open until it comes
        // back.
        waitFor("заказы загружены", () -> Repository.getOrderById(1001) != null);
        main.start().resume();
        OrderReviewActivity screen = follow(OrderReviewActivity.class);
        assertTrue(texts(screen).toString(), texts(screen).contains("Заказ №1001"));
    }

    /** The service gets a message on a worker thread, as from FCM; returns the notification it shows. */
    private Notification receive(Map<String, String> data) {
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // Snapshot of the shown notifications, so the new one can be told apart from any earlier
        // still on screen.
        List<Notification> before = shadowOf(manager).getAllNotifications();
        RemoteMessage.Builder message = new RemoteMessage.Builder("to");
        data.forEach(message::addData);
        // A one-element array carries an exception out of the lambda, whose locals must be
        // effectively final.
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                service.onMessageReceived(message.build());
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        worker.start();
        // The notification exists only once onMessageReceived returns, so the test waits for the
        // thread to end.
        waitFor("обработка сообщения", () -> !worker.isAlive());
        // Rethrown here, a failure inside the worker fails the test instead of being lost with the
        // thread.
        if (failure[0] != null) throw new AssertionError(failure[0]);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // With the previous list removed, exactly one notification must remain, e.g. the plain one
        // while the promo is still shown.
        shown.removeAll(before);
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** Taps the notification: the splash it starts loads the shop and opens the catalog. */
    private static MainActivity tap(Notification notification) {
        while (nextStarted() != null) ;
        try {
            // The started-activity queue was drained first, so follow finds the splash and catalog
            // of this tap only.
            notification.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // The caller gets the catalog and can follow the screen it opens for the action.
        return follow(MainActivity.class);
    }
}
