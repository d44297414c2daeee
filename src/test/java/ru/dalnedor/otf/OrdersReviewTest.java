/*
 * Robolectric tests of the order history, repeating an order and reviewing it. startWithTwoOrders
 * signs in a user, posts two pickup orders straight to the test server, which numbers them 1001
 * and 1002, then launches to MainActivity. The list shows the newer order first, so order 1001
 * sits at position 1. tap clicks a row or a view inside it by position, and openFromProfile
 * reaches the history through the profile menu and waits for both rows.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import ru.dalnedor.otf.core.App;

/** The order history from the profile, repeating an order and reviewing it. */
public class OrdersReviewTest extends AppTest {

    /**
     * The user whose two orders fill the history.
     */
    private static final String PHONE = "79990000002";

    @Test
    public void ratedOrderIsStoredAsAReview() {
        MainActivity main = startWithTwoOrders();
        OrdersActivity orders = openFromProfile(main);
        List<String> shown = texts(orders);
        // 320 ₽ (order 1002) is listed above 980 ₽ (order 1001), so the newest comes first.
        assertTrue(shown.toString(), shown.containsAll(List.of("320 ₽", "980 ₽", "Принят"))
                && shown.indexOf("320 ₽") < shown.indexOf("980 ₽"));
        // The first text of the list is the date and time in the form dd.MM.yyyy HH:mm.
        assertTrue(shown.get(0), shown.get(0).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
        // Products stay hidden until a row is expanded.
        assertFalse(shown.contains("Филадельфия"));
        // Row 1, order 1001, is expanded by tapping the row itself.
        tap(orders, 1, 0);
        assertTrue(texts(orders).toString(), texts(orders).containsAll(List.of("Филадельфия", "×2", "Повторить заказ")));
        tap(orders, 1, R.id.tvRateOrder);

        OrderReviewActivity review = follow(OrderReviewActivity.class);
        assertTrue(texts(review).toString(), texts(review).containsAll(List.of("Заказ №1001", "Филадельфия")));
        ((RecyclerView) review.findViewById(R.id.rvStars)).findViewHolderForAdapterPosition(3).itemView.performClick();
        ((ChipGroup) review.findViewById(R.id.chipGroupDislike)).getChildAt(1).performClick();
        ((EditText) review.findViewById(R.id.editTextCommentary)).setText("Курьер опоздал");
        // Star position 3 counts from 0, so the rating is 4; chip 1 is the second reason.
        review.findViewById(R.id.btnDone).performClick();
        // The screen finishes once the server accepted the review.
        waitFor("отзыв сохранён", review::isFinishing);
        assertEquals("Ваш отзыв отправлен. Спасибо!", ShadowToast.getTextOfLatestToast());
        JsonObject stored = server.reviews().get(0);
        assertEquals(1001, stored.get("orderID").getAsInt());
        assertEquals(4, stored.get("rating").getAsInt());
        assertEquals("Курьер опоздал", stored.get("commentary").getAsString());
        // The chosen reason is stored as a one-element list.
        assertEquals("[\"Долгая доставка\"]", stored.get("dislikedList").toString());

        returnResult(review, orders);
        // After return only order 1002 still offers a rating.
        waitFor("оценённый заказ больше не предлагает оценку",
                () -> Collections.frequency(texts(orders), "Оценить заказ") == 1);
    }

    @Test
    public void repeatedOrderOpensTheBasket() {
        MainActivity main = startWithTwoOrders();
        OrdersActivity orders = openFromProfile(main);
        tap(orders, 1, 0);
        // Repeating closes the history and returns to the main screen.
        tap(orders, 1, R.id.btnRepeatOrder);
        assertTrue(orders.isFinishing());
        returnResult(orders, main);
        // The basket of order 1001, two items, is priced again at 980 ₽.
        waitFor("корзина пересчитана", () -> texts(main).contains("Оформить заказ на 980 ₽"));
        assertTrue(texts(main).toString(), texts(main).containsAll(List.of("Корзина", "Филадельфия", "×2")));
        assertEquals(2, App.getBasket().getCountItems());
    }

    @Test
    public void notificationOpensTheOrderByIdAndANewUserSeesNoOrders() {
        startWithTwoOrders();
        // Action type 4 with action id 1001 must lead from the splash to the history with that
        // order expanded.
        open(new Intent(app(), SplashActivity.class).putExtra("opened_from_notification", true)
                .putExtra("action_type", 4).putExtra("action_id", 1001));
        OrdersActivity orders = follow(OrdersActivity.class);
        waitFor("заказы", () -> count(orders) == 2);
        idle();
        // Order 1001 is at position 1; position 0 stays collapsed.
        assertEquals("№1001 раскрыт", View.VISIBLE, productsOf(orders, 1).getVisibility());
        assertEquals(View.GONE, productsOf(orders, 0).getVisibility());

        // A phone with no orders must show the empty layout.
        signIn("79990000003");
        OrdersActivity empty = (OrdersActivity) open(new Intent(app(), OrdersActivity.class));
        waitFor("пустой список", () -> empty.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);
        assertEquals(0, count(empty));
    }

    @Test
    public void reviewNeedsARatingAndShowsTheServersRefusal() {
        startWithTwoOrders();
        OrdersActivity orders = (OrdersActivity) open(new Intent(app(), OrdersActivity.class));
        waitFor("заказы", () -> count(orders) == 2);
        idle();
        // Row 0 is order 1002.
        tap(orders, 0, R.id.tvRateOrder);
        OrderReviewActivity review = follow(OrderReviewActivity.class);
        review.findViewById(R.id.btnDone).performClick();
        // Without a rating only a toast appears and nothing is sent.
        assertEquals("Пожалуйста, поставьте оценку", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("saveReview").isEmpty());

        ((RecyclerView) review.findViewById(R.id.rvStars)).findViewHolderForAdapterPosition(4).itemView.performClick();
        // Five stars hide the chip group of reasons.
        assertEquals("5 звёзд - без «не понравилось»", View.GONE, review.findViewById(R.id.chipGroupDislike).getVisibility());
        // A review of 1002 is posted directly, so the app's send is refused by the server.
        post("saveReview", "{\"orderID\":1002,\"rating\":3}");
        review.findViewById(R.id.btnDone).performClick();
        waitFor("отказ сервера", () -> dialogTexts() != null);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Отзыв на этот заказ уже оставлен"));
        assertFalse(review.isFinishing());
        // Only the directly posted review is stored.
        assertEquals(1, server.reviews().size());
    }

    private MainActivity startWithTwoOrders() {
        signIn(PHONE);
        placeOrder("{\"id\":2001,\"count\":2}");
        placeOrder("{\"id\":3001,\"count\":1},{\"id\":3002,\"count\":1}");
        launch();
        return follow(MainActivity.class);
    }

    private static void placeOrder(String products) {
        // Both orders are pickups at point 1 with payment type 0, sent for the signed-in phone.
        JsonObject answer = post("performOrder", "{\"name\":\"Анна\",\"phone\":\"+" + PHONE + "\",\"deliveryWayID\":1,"
                + "\"paymentTypeID\":0,\"idPointSelfDelivery\":1,\"accessories\":[],\"productItems\":[" + products + "]}");
        assertTrue(answer.toString(), answer.get("success").getAsBoolean());
    }

    private static OrdersActivity openFromProfile(MainActivity main) {
        main.findViewById(R.id.navigation_profile).performClick();
        idle();
        ((RecyclerView) main.findViewById(R.id.rvMenu)).findViewHolderForAdapterPosition(0).itemView.performClick();
        OrdersActivity orders = follow(OrdersActivity.class);
        waitFor("заказы", () -> count(orders) == 2);
        idle();
        return orders;
    }

    private static int count(OrdersActivity orders) {
        return ((RecyclerView) orders.findViewById(R.id.rvOrders)).getAdapter().getItemCount();
    }

    private static View productsOf(OrdersActivity orders, int position) {
        RecyclerView list = orders.findViewById(R.id.rvOrders);
        // The expandable products block of the row at that position.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layoutProducts);
    }

    /** Taps a view of an order row (0: the row itself). */
    private static void tap(Activity orders, int position, int viewId) {
        // findViewHolderForAdapterPosition needs the list laid out, which the callers wait for
        // with idle first.
        View row = ((RecyclerView) orders.findViewById(R.id.rvOrders)).findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        idle();
    }
}
