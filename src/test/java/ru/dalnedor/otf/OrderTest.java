/*
 * Robolectric tests of checkout and the order timer. start resets the test server with shop data,
 * signs in a user with a given bonus balance, uploads one saved address and prices products 2001
 * and 2002 at 910; open then sets region 1 and pickup point 2, waits for the total of 1060 and
 * opens OrderActivity. The tests go from the basket or OrderActivity through validation, the bonus
 * slider, the payment page's redirect and OrderDoneActivity, and check what the server recorded
 * through fields, which joins chosen keys of a request body. timerWordsTheTimeLeft drives
 * TimerService directly and moves the main looper's clock.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.service.TimerService;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.stub.ShopServer;

/** Checkout from the basket, online payment against the stand-in, the order-done screen and its timer. */
public class OrderTest extends AppTest {

    /**
     * The user signed in by start, also used to look up the server's bonus balance.
     */
    private static final String PHONE = "79990000001";

    @Test
    public void cashOrderFromTheBasketEndsOnTheOrderDoneScreen() {
        // 300 bonuses and the order timer turned on, which leads to TimerService being started
        // after the order.
        MainActivity main = start(shop(true), 300);
        click(main, R.id.navigation_basket);
        click(main, R.id.tvRegion);
        // The region dialog fills its list after the screen opens, so the test waits for a region
        // name.
        waitFor("районы доставки", () -> dialogTexts() != null && dialogTexts().contains("Центральный"));
        RecyclerView regions = ShadowDialog.getLatestDialog().findViewById(R.id.rvRegions);
        regions.findViewHolderForAdapterPosition(0).itemView.performClick();
        // 1060 is the 910 basket plus 150, the amount the checkout then shows along with it.
        waitFor("цена с доставкой", () -> texts(main).contains("Оформить заказ на 1060 ₽"));
        click(main, R.id.btnOrder);

        OrderActivity order = follow(OrderActivity.class);
        List<String> shown = texts(order);
        assertTrue(shown.toString(), shown.containsAll(List.of("Итого: 1060 ₽", "ул. Ленина, д. 10, кв. 5",
                "Ближайшее время", "+7 (999) 000–00–01", "300 баллов", "150 ₽")));
        SeekBar bonuses = order.findViewById(R.id.seekBarBonuses);
        // The slider's maximum is the smaller of the balance and 30% of the total: min(300, 318) =
        // 300.
        assertEquals("не больше баланса", 300, bonuses.getMax());
        type(order, R.id.editName, "Анна");
        bonuses.setProgress(100);
        // 1060 minus the 100 bonuses chosen gives 960.
        assertEquals("Оформить заказ на 960 ₽", text(order, R.id.btnDone));
        // Address uploads are counted before the trip to the bonus screen, so an upload on return
        // would show up below.
        int uploads = server.requests("setDeliveryAddress").size();
        click(order, R.id.ivBalanceInfo);                                  // о бонусах и обратно
        Activity bonusesInfo = follow(BonusesActivity.class);
        bonusesInfo.finish();
        returnResult(bonusesInfo, order);
        // Twenty steps give any work queued on return a chance to run before the count is
        // compared.
        for (int i = 0; i < 20; i++) step();
        assertEquals("адреса не выгружаются заново", uploads, server.requests("setDeliveryAddress").size());
        click(order, R.id.btnDone);

        // The one-element array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        waitFor("экран «Заказ принят»", () -> (next[0] = nextStarted()) != null);
        // The done screen is built from the captured intent so that the test holds its controller
        // and can recreate it.
        ActivityController<OrderDoneActivity> doneScreen = Robolectric.buildActivity(OrderDoneActivity.class, next[0]).setup();
        OrderDoneActivity done = doneScreen.get();
        shown = texts(done);
        assertTrue(shown.toString(), shown.containsAll(List.of("Ваш заказ №1001", "Филадельфия", "Калифорния", "960 ₽")));
        // Order 1001 on the server holds the typed name and the price after 100 bonuses.
        assertEquals("Анна;960", fields(server.order(1001), "name", "totalPrice"));
        waitFor("бонусы списаны и баланс обновлён",
                () -> server.bonuses(PHONE) == 200 && Settings.getUser(app()).getBonuses() == 200);
        assertEquals(0, App.getBasket().getCountItems());
        Intent timer = shadowOf(app()).getNextStartedService();
        assertEquals(TimerService.class.getName(), timer.getComponent().getClassName());
        // 60 minutes reach the timer as the "minutes" extra.
        assertEquals("минут до доставки", 60, timer.getIntExtra("minutes", 0));

        doneScreen.recreate();                                             // поворот экрана
        assertTrue(texts(doneScreen.get()).containsAll(List.of("Ваш заказ №1001", "Филадельфия", "960 ₽")));
        // The recreated screen must not start the service again.
        assertNull("таймер не запускается заново", shadowOf(app()).getNextStartedService());
    }

    @Test
    public void withoutCashTheCheckedPaymentIsSentAndARefusedOrderCanBeSentAgain() {
        JsonObject data = shop(false);
        JsonArray noCash = new JsonArray();
        // The list leaves out 0, the payment type sent by cash orders in the other tests, so the
        // checkout offers only the other types and the button asks for payment.
        List.of(1, 2, 3).forEach(noCash::add);
        data.getAsJsonObject("controlSettings").add("paymentTypes", noCash);
        OrderActivity order = open(start(data, 0), 0);
        assertEquals("Оплатить 1060 ₽", text(order, R.id.btnDone));
        type(order, R.id.editName, "Анна");
        // The region is cleared after the checkout opened, so the order is sent and the server's
        // refusal is shown in a dialog.
        App.getBasket().setRegion(null);
        click(order, R.id.btnDone);
        waitFor("отказ сервера", () -> dialogTexts() != null && dialogTexts().contains("Пожалуйста, выберите район доставки"));
        ShadowDialog.getLatestDialog().dismiss();
        // After a refusal the button must accept the order again.
        assertTrue("заказ можно отправить снова", order.findViewById(R.id.btnDone).isClickable());

        App.getBasket().setRegion(new Gson().fromJson("{\"id\":1,\"name\":\"Центральный\"}", Region.class));
        click(order, R.id.btnDone);
        follow(PaymentActivity.class);
        // Index 1 is the second performOrder, sent after the refused first one, and it carries
        // type 1.
        assertEquals(1, server.requests("performOrder").get(1).get("paymentTypeID").getAsInt());
    }

    @Test
    public void unpaidOnlinePaymentKeepsTheUserOnTheCheckout() throws IOException {
        // The balance of 300 does not matter here; online payment is chosen by its radio button.
        OrderActivity order = open(start(shop(false), 300), 0);
        type(order, R.id.editName, "Анна");
        click(order, R.id.rbPaymentOnline);
        assertEquals("Оплатить 1060 ₽", text(order, R.id.btnDone));
        click(order, R.id.btnDone);

        PaymentActivity payment = follow(PaymentActivity.class);
        // The order is not paid yet, so the payment page's redirect reports a failure and the
        // payment screen closes with a toast.
        loadPaymentPage(payment);
        assertTrue(payment.isFinishing());
        assertEquals("При совершении платежа произошла ошибка либо банк отказал в оплате.",
                ShadowToast.getTextOfLatestToast());
        returnResult(payment, order);
        // An unpaid order opens no done screen and leaves the checkout open with its 2 items.
        assertNull("не оплачено - экрана «Заказ принят» нет", nextStarted());
        assertFalse(order.isFinishing());
        assertEquals(2, App.getBasket().getCountItems());

        click(order, R.id.btnDone);
        payment = follow(PaymentActivity.class);
        // The second order gets number 1002; it is marked paid before the page loads, so the
        // redirect now reports success.
        server.markPaid(1002);
        loadPaymentPage(payment);
        returnResult(payment, order);
        assertTrue(texts(follow(OrderDoneActivity.class)).contains("Ваш заказ №1002"));
    }

    @Test
    public void missingFieldsAreRefusedAndNothingIsSent() {
        JsonObject data = shop(false);
        // The setting makes the switch for accepting the order without confirmation appear on the
        // checkout.
        data.getAsJsonObject("controlSettings").addProperty("acceptOrderWithoutConfirmation", true);
        MainActivity main = start(data, 0);
        // With no saved address, the first refusal is about the address.
        Settings.setAddressList(app(), new ArrayList<>());
        OrderActivity order = open(main, 0);
        refused(order, "Пожалуйста, укажите адрес для доставки");

        click(order, R.id.tvAddAddress);
        AddressActivity address = follow(AddressActivity.class);
        type(address, R.id.editStreet, "ул. Пушкина");
        type(address, R.id.editHouse, "7");
        click(address, R.id.btnSave);
        returnResult(address, order);
        assertTrue(texts(order).toString(), texts(order).contains("ул. Пушкина, д. 7"));
        // The address is filled in now, so the next missing field, the name, is refused.
        refused(order, "Пожалуйста, укажите имя");

        type(order, R.id.editName, "Анна");
        // Six digits are refused; the ten digits below are sent with the +7 prefix as
        // "+79991234567".
        type(order, R.id.editPhone, "999123");
        refused(order, "Пожалуйста, укажите номер телефона");
        type(order, R.id.editPhone, "9991234567");
        // With the switch on, the amount to give change from becomes required.
        click(order, R.id.switchOrderWithoutConfirmationEnabled);
        refused(order, "Пожалуйста, укажите, с какой суммы приготовить сдачу или нажмите \"Без сдачи\"");

        type(order, R.id.editOdd, "2000");
        click(order, R.id.btnDone);
        waitFor("заказ отправлен", () -> server.orders().size() == 1);
        // The street typed on the address screen and the change amount reach the request.
        assertEquals("+79991234567;2000;true;ул. Пушкина", fields(server.requests("performOrder").get(0),
                "phone", "oddMoney", "acceptOrderWithoutConfirmation", "street"));
    }

    @Test
    public void orderJsonCarriesTheAddressOrThePointAndTheAllowedBonuses() {
        MainActivity main = start(shop(false), 1000);
        OrderActivity delivery = open(main, 0);
        SeekBar bonuses = delivery.findViewById(R.id.seekBarBonuses);
        // The balance of 1000 exceeds 30% of 1060, so the cap is 318.
        assertEquals("30% от 1060 ₽", 318, bonuses.getMax());
        // Progress 500 is clamped to the maximum 318, so 1060 - 318 = 742.
        bonuses.setProgress(500);
        assertEquals("318 Б", text(delivery, R.id.tvBonusesUse));
        assertEquals("Оформить заказ на 742 ₽", text(delivery, R.id.btnDone));
        type(delivery, R.id.editName, "Анна");
        type(delivery, R.id.editComment, "Позвонить");
        // The earliest delivery time in minutes of the day: now plus 60.
        int earliest = LocalTime.now().toSecondOfDay() / 60 + 60;
        click(delivery, R.id.layoutTime);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        int chosen = LocalTime.parse(text(delivery, R.id.tvTime)).toSecondOfDay() / 60;
        // The chosen time falls on 15 minutes, at most 16 minutes after the earliest; at 10:07 the
        // earliest is 667, 11:15 is 675, and (675 - 667 + 1440) % 1440 = 8. The added 1440 keeps
        // the difference from going negative.
        assertTrue("срок 60 мин и шаг 15 мин: " + chosen, chosen % 15 == 0 && (chosen - earliest + 1440) % 1440 <= 16);
        click(delivery, R.id.btnDone);
        waitFor("заказ с доставкой", () -> server.orders().size() == 1);

        OrderActivity pickup = open(main, 1);
        // Pickup drops the 150 delivery charge, leaving 910.
        assertEquals("Итого: 910 ₽", pickup.getSupportActionBar().getTitle().toString());
        // 30% of 910 is 273.
        assertEquals("30% от 910 ₽", 273, ((SeekBar) pickup.findViewById(R.id.seekBarBonuses)).getMax());
        type(pickup, R.id.editName, "Анна");
        String longComment = "Позвоните за полчаса до готовности. ".repeat(300);   // тело запроса больше 8 КБ
        type(pickup, R.id.editComment, longComment);
        click(pickup, R.id.rbPaymentCard);
        click(pickup, R.id.btnDone);
        waitFor("заказ с самовывозом", () -> server.orders().size() == 2);

        // Bodies are taken by order: the delivery order was sent first, the pickup order second.
        JsonObject deliveryBody = server.requests("performOrder").get(0), pickupBody = server.requests("performOrder").get(1);
        // Delivery sends the saved address and region 1, the typed comment joined with the address
        // comment by " | ", the 318 bonuses used and no pickup point.
        assertEquals("0;0;ул. Ленина;10;5;1;" + text(delivery, R.id.tvTime) + ";Позвонить | домофон 5;318;-;"
                + App.getBasket().getSessionID(), fields(deliveryBody, "deliveryWayID", "paymentTypeID", "street", "house", "flat",
                "idRegionDelivery", "deliveryTime", "commentary", "bonuses", "idPointSelfDelivery", "sessionID"));
        // Pickup sends way 1, the card as type 2, point 2 and no street or bonuses, and the long
        // comment arrives whole.
        assertEquals("1;2;2;Ближайшее время;-;-;" + longComment, fields(pickupBody, "deliveryWayID", "paymentTypeID",
                "idPointSelfDelivery", "deliveryTimeByUser", "street", "bonuses", "commentary"));
    }

    @Test
    public void timerWordsTheTimeLeft() {
        List<String> words = new ArrayList<>();
        // 1 and 21 take one plural form, 3 another, 5 and 12 a third; over an hour the minutes
        // split into hours: 125 is 2 h 5 min, 700 is 11 h 40 min.
        for (int minutes : new int[]{1, 3, 5, 12, 21, 125, 700}) words.add(TimerService.formatTime(minutes));
        assertEquals("[1 минуту, 3 минуты, 5 минут, 12 минут, 21 минуту, 2 часа 5 минут, 11 часов 40 минут]", words.toString());

        Intent earlier = new Intent(app(), TimerService.class).putExtra("minutes", 3).putExtra("deliveryType", 1);
        // The first command, with id 1, starts a 3-minute countdown.
        TimerService service = Robolectric.buildService(TimerService.class, earlier).create().startCommand(0, 1).get();
        Intent intent = new Intent(app(), TimerService.class).putExtra("minutes", 75).putExtra("deliveryType", 1);
        service.onStartCommand(intent, 0, 2);                              // новый заказ до конца прежнего отсчёта
        assertEquals("Ваш заказ будет готов через 1 час 15 минут", notificationText(service));
        // One minute of looper time lowers the count by one, from 75 to 74.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("Ваш заказ будет готов через 1 час 14 минут", notificationText(service));
        // 74 minutes in all leave 1 minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(73));
        assertEquals("Ваш заказ будет готов через 1 минуту", notificationText(service));
        // By now the 3-minute countdown would have ended, yet no notification with id 2 was
        // posted.
        assertNull("прежний отсчёт не объявил заказ готовым",
                shadowOf(service.getSystemService(NotificationManager.class)).getNotification(2));
    }

    /** Work hours are left out (empty), so that the checkout does not depend on the time of day. */
    private static JsonObject shop(boolean timer) {
        JsonObject data = ShopServer.loadData();
        JsonObject settings = data.getAsJsonObject("controlSettings");
        settings.getAsJsonObject("workSettings").addProperty("workTimeFrom", "");
        settings.getAsJsonObject("workSettings").addProperty("workTimeTo", "");
        // The order timer is turned on or off by the caller's flag.
        settings.addProperty("isOrderTimerEnabled", timer);
        return data;
    }

    /** A signed-in user with a saved address and that many bonuses; two products in the basket, priced. */
    private MainActivity start(JsonObject data, int bonuses) {
        // startBonuses in the data matches the server's balance to the saved user's.
        data.addProperty("startBonuses", bonuses);
        server.reset(data);
        User user = signIn(PHONE);
        user.setBonuses(bonuses);
        Settings.setUser(user, app());
        // The address is uploaded before launch so the app finds it on the server.
        post("setDeliveryAddress", "{\"user_phone\":\"" + PHONE + "\",\"addressList\":[{\"street\":\"ул. Ленина\","
                + "\"house\":\"10\",\"flat\":\"5\",\"comment\":\"домофон 5\"}]}");
        launch();
        MainActivity main = follow(MainActivity.class);
        App.getBasket().addProduct(Repository.getProductFromMenuById(2001), 1);
        App.getBasket().addProduct(Repository.getProductFromMenuById(2002), 1);
        // updateBasket makes the main screen price the basket, which the wait below depends on.
        main.updateBasket();
        waitFor("цена корзины", () -> App.getBasket().getTotalItemsCost() == 910);
        return main;
    }

    /** The checkout for delivery (0) to region 1 or pickup (1) at point 2, opened after the basket was priced. */
    private static OrderActivity open(MainActivity main, int deliveryType) {
        // The region is built from JSON with id 1, the region the delivery orders send.
        App.getBasket().setRegion(new Gson().fromJson("{\"id\":1,\"name\":\"Центральный\"}", Region.class));
        App.getBasket().setPickupPoint(Repository.getPointSelfDeliveryByID(2));
        main.updateBasket();
        waitFor("цена с доставкой", () -> App.getBasket().getTotalPrice() == 1060);
        // delivery_type picks delivery (0) or pickup (1).
        return (OrderActivity) open(new Intent(app(), OrderActivity.class).putExtra("delivery_type", deliveryType));
    }

    private static void refused(OrderActivity order, String message) {
        click(order, R.id.btnDone);
        // String.valueOf turns a missing dialog into a readable failure message instead of an
        // exception.
        assertTrue(String.valueOf(dialogTexts()), dialogTexts() != null && dialogTexts().contains(message));
        ShadowDialog.getLatestDialog().dismiss();
        // The refusal must come before any performOrder request.
        assertTrue("ничего не отправлено", server.requests("performOrder").isEmpty());
    }

    /** The payment page in the WebView: the stand-in redirects it, the activity's client sees both addresses. */
    private static void loadPaymentPage(PaymentActivity payment) throws IOException {
        WebView view = payment.findViewById(R.id.webView);
        String page = shadowOf(view).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the Location header can be read and handed to the WebView
        // client.
        connection.setInstanceFollowRedirects(false);
        assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, connection.getResponseCode());
        String target = connection.getHeaderField("Location");
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, page, null);
        // The client must take over loading of the redirect target.
        assertTrue(client.shouldOverrideUrlLoading(view, target));
        // A second onPageStarted passes whatever address the client loaded in turn.
        client.onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        idle();
    }

    private static String notificationText(TimerService service) {
        // The countdown's notification has id 1.
        Notification shown = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(1);
        return String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The values of those keys joined by ";" ("-" for a missing one). */
    private static String fields(JsonObject json, String... keys) {
        List<String> values = new ArrayList<>();
        // A missing key gives "-", so fields left out of a request show up in the joined string.
        for (String key : keys) values.add(json.has(key) ? json.get(key).getAsString() : "-");
        return String.join(";", values);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // idle lets the work started by the click run before the test goes on.
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
