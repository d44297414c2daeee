/*
 * Runs end-to-end checks of the basket screen through MainActivity against the test server. Each
 * UI scenario signs in, fills the basket from the catalog, the product card or the constructor,
 * then works the region sheet, the count dialog, a swipe, the promo code or the order button. It
 * checks both the texts on screen and the updateBasket bodies the server recorded. The last test
 * drives a Basket object directly to check how server answers are merged into its lines. The
 * private helpers wrap the repeated UI steps and find rows by their visible text.
 */
package ru.dalnedor.otf;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Basket;
import ru.dalnedor.otf.core.model.AdditionalCategory;
import ru.dalnedor.otf.core.model.AdditionalProduct;
import ru.dalnedor.otf.core.model.BasketProduct;
import ru.dalnedor.otf.core.model.ProductItem;

/** The basket screen, from adding to it to the order screen. */
public class BasketTest extends AppTest {

    @Test
    public void fromAddingToTheBasketToTheOrderScreen() {
        MainActivity main = start();
        buy(main, "Филадельфия");
        pizza(main, "30 см");
        // The widget price is the sum of both lines: 490 ₽ for the roll plus 600 ₽ for the 30 cm
        // pizza, and the basket list below then shows the same figures.
        goToBasket(main, "1090 ₽");
        assertTrue(texts(main).toString(), texts(main).containsAll(List.of("Филадельфия", "×1", "490 ₽",
                "Маргарита", "30 см\n", "600 ₽", "Стоимость товаров", "1090 ₽")));
        main.findViewById(R.id.tvRegion).performClick();
        choose("Центральный");
        // The delivery cost appears only after the region choice is processed, so it is awaited
        // rather than read at once; the button total then becomes 1090 + 150 = 1240 ₽.
        waitFor("цена доставки", () -> "150 ₽".equals(text(main, R.id.tvDeliveryCost)));
        assertEquals("Район доставки: Центральный", text(main, R.id.tvRegion));
        assertEquals("Оформить заказ на 1240 ₽", text(main, R.id.btnOrder));
        // The region choice must also reach the server: the newest updateBasket body carries its
        // id.
        assertEquals(1, lastBasket().get("idRegionDelivery").getAsInt());

        main.findViewById(R.id.btnOrder).performClick();
        Intent order = nextStarted();
        // Delivery mode sends delivery_type 0; the pickup case in the next test expects 1.
        assertEquals(0, order.getIntExtra("delivery_type", -1));
        Activity screen = open(order);
        assertTrue(screen instanceof OrderActivity);
        assertTrue(texts(screen).toString(), texts(screen).contains("Итого: 1240 ₽"));
    }

    @Test
    public void belowTheRegionMinimumTheBasketShowsTheServerMessage() {
        MainActivity main = start();
        buy(main, "Филадельфия");
        goToBasket(main, "490 ₽");
        main.findViewById(R.id.tvRegion).performClick();
        choose("Центральный");
        // 490 ₽ is below the region's 700 ₽ minimum, so the message quotes the 700 − 490 = 210 ₽
        // gap; the whole text is compared word for word.
        String message = "Минимальная сумма заказа в районе «Центральный» — 700 ₽. Добавьте товаров ещё на 210 ₽";
        waitFor("сообщение о минимальной сумме", () -> message.equals(text(main, R.id.tvAlert)));
        // While the minimum is not met, the order button repeats the message in a dialog and
        // starts nothing, even after the dialog is confirmed.
        main.findViewById(R.id.btnOrder).performClick();
        assertTrue(String.valueOf(dialogTexts()), dialogTexts().contains(message));
        press(BUTTON_POSITIVE);
        assertNull(nextStarted());

        // Switching to pickup hides the minimum alert, and the same tvRegion control then lists
        // pickup points instead of regions.
        main.findViewById(R.id.rbPickup).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.tvAlert).getVisibility());
        main.findViewById(R.id.tvRegion).performClick();
        choose("Дальний вкус на Карла Маркса");
        waitFor("пункт самовывоза", () -> text(main, R.id.tvRegion).equals("Самовывоз: Дальний вкус на Карла Маркса"));
        main.findViewById(R.id.btnOrder).performClick();
        // Pickup orders go out with delivery_type 1.
        assertEquals(1, nextStarted().getIntExtra("delivery_type", -1));
    }

    @Test
    public void countsRemovalAndAdditionalProductsAskTheServerAgain() {
        MainActivity main = start();
        buy(main, "Филадельфия");
        buy(main, "Калифорния");
        // 910 ₽ is 490 ₽ for one roll plus 420 ₽ for the other.
        goToBasket(main, "910 ₽");
        RecyclerView lines = main.findViewById(R.id.rvBasketItems);
        // Tapping a line opens the count dialog; one increase takes the roll from 1 to 2.
        row(lines, "Филадельфия").performClick();
        count(1);
        swipe(lines, row(lines, "Калифорния"));
        // The wait holds until the swiped row is gone from the list, so later row lookups cannot
        // find it.
        waitFor("строка смахнута", () -> !texts(lines).contains("Калифорния"));
        // Cutlery starts at one, so two increases end at ×3.
        row(lines, "Приборы").performClick();
        count(2);
        // The dessert is found in the additional-products strip, inside its Десерты category row;
        // tapping its price adds one unit.
        View dessert = row(row(main.findViewById(R.id.rvAdditional), "Десерты").findViewById(R.id.rvProducts), "Чизкейк");
        dessert.findViewById(R.id.tvPrice).performClick();

        // The new total is 2 × 490 + 220 = 1200 ₽; the removed roll no longer counts.
        waitFor("пересчёт", () -> "1200 ₽".equals(text(main, R.id.tvCost)));
        assertTrue(texts(row(lines, "Филадельфия")).containsAll(List.of("×2", "980 ₽")));
        assertTrue(texts(row(lines, "Чизкейк")).containsAll(List.of("×1", "220 ₽")));
        assertTrue(texts(row(lines, "Приборы")).contains("×3"));
        JsonObject sent = lastBasket();
        // Only the remaining roll is sent as a product line and the dessert as an additional one;
        // cutlery does not appear in productItems.
        assertEquals("[{\"id\":2001,\"count\":2}]", lines(sent, "productItems"));
        assertEquals("[{\"id\":4101,\"count\":1}]", lines(sent, "additionalProductItems"));
    }

    @Test
    public void promoCodeGiftAndConstructorGoIntoTheOrderJson() {
        MainActivity main = start();
        pizza(main, "35 см");
        row(main.findViewById(R.id.rvProducts), "Собери свой вок").performClick();
        ConstructorActivity wok = (ConstructorActivity) open(nextStarted());
        step();
        row(row(wok.findViewById(R.id.rvSections), "Основа*").findViewById(R.id.rvCells), "Рис").performClick();
        wok.findViewById(R.id.btnBuy).performClick();
        waitFor("конструктор закрыт", wok::isFinishing);
        returnResult(wok, main);
        // The basket now holds a 35 cm pizza and a rice wok from the constructor, 920 ₽ together.
        goToBasket(main, "920 ₽");

        ((EditText) main.findViewById(R.id.editPromoCode)).setText("XYZ");
        main.findViewById(R.id.btnApplyPromoCode).performClick();
        // An unknown code is refused in a dialog, which has to be dismissed before the next code
        // is typed.
        waitFor("отказ", () -> dialogTexts() != null && dialogTexts().contains("Промокод «XYZ» не найден"));
        press(BUTTON_POSITIVE);
        ((EditText) main.findViewById(R.id.editPromoCode)).setText("OTF10");
        main.findViewById(R.id.btnApplyPromoCode).performClick();
        // OTF10 takes a tenth off here: 920 − 92 = 828 ₽.
        waitFor("скидка", () -> "828 ₽".equals(text(main, R.id.tvCost)));
        // The gift is picked before ordering, so it is part of the order JSON checked below.
        row(main.findViewById(R.id.rvGifts), "Морс в подарок").performClick();
        main.findViewById(R.id.tvRegion).performClick();
        choose("Центральный");
        waitFor("район", () -> "150 ₽".equals(text(main, R.id.tvDeliveryCost)));
        main.findViewById(R.id.btnOrder).performClick();
        assertTrue(open(nextStarted()) instanceof OrderActivity);

        // The order JSON is taken from the app's shared basket after the order screen has opened,
        // then reparsed with Gson to read its fields.
        JsonObject json = JsonParser.parseString(App.getBasket().getBasketJsonForParams().toJSONString()).getAsJsonObject();
        assertEquals("OTF10", json.get("promoCode").getAsString());
        assertEquals(1, json.get("idRegionDelivery").getAsInt());
        assertEquals("[{\"id\":1001,\"count\":1}]", lines(json, "productItems"));
        // The pizza's size is sent as a modifier of its product line.
        assertEquals("[{\"id\":103,\"count\":1}]", lines(first(json, "productItems"), "modifiers"));
        // The wok goes into constructorItems with its own constructor_id and its chosen cells as
        // product lines.
        assertEquals(1, first(json, "constructorItems").get("constructor_id").getAsInt());
        assertEquals("[{\"id\":113,\"count\":1}]", lines(first(json, "constructorItems"), "productItems"));
        // Accessories hold two lines, 5001 and 6002, each with count 1.
        assertEquals("[{\"id\":5001,\"count\":1},{\"id\":6002,\"count\":1}]", lines(json, "accessories"));
    }

    @Test
    public void serverAnswersUpdateEachLineAndAnUnpricedBasketStillMakesTheOrderJson() {
        Gson gson = new Gson();
        Basket basket = new Basket();
        // A fresh basket already yields an accessories array: empty, not missing.
        assertEquals("[]", basket.getBasketJsonForParams().get("accessories").toString());

        BasketProduct[] pizzas = gson.fromJson("[{\"id\":1001,\"name\":\"Маргарита\",\"price\":450,"
                + "\"selectedModifiers\":[{\"id\":102,\"count\":1}]},{\"id\":1001,\"name\":\"Маргарита\","
                + "\"price\":450,\"selectedModifiers\":[{\"id\":103,\"count\":1}]}]", BasketProduct[].class);
        // The same product id with different modifiers gives two separate lines.
        for (BasketProduct pizza : pizzas) basket.addProduct(new ProductItem(pizza), 1);
        int kept = basket.getListGoods().get(1).getId();                   // сервер вернул только второй вариант
        // The answer names the line by generatedID, so updateProducts keeps that line and drops
        // the one the server left out.
        basket.updateProducts(List.of(gson.fromJson("{\"id\":1001,\"generatedID\":" + kept + ",\"count\":1,"
                + "\"name\":\"Маргарита\",\"selectedModifiers\":[{\"id\":103,\"count\":1}]}", BasketProduct.class)));
        assertEquals(1, basket.getListGoods().size());
        assertEquals("строка осталась своей", kept, basket.getListGoods().get(0).getId());

        basket.addAdditionalProduct(gson.fromJson("{\"id\":4102,\"name\":\"Моти\",\"price\":150}", AdditionalProduct.class), 1);
        basket.addAdditionalProduct(gson.fromJson("{\"id\":4001,\"name\":\"Соевый соус\",\"price\":30}", AdditionalProduct.class), 1);
        // Before this answer the basket holds 4102 and 4001; the answer lists 4101 with count 0,
        // raises 4102 to 2, keeps 4001 and brings a new 4002.
        basket.updateAdditionalProducts(List.of(gson.fromJson("[{\"name\":\"Десерты\",\"productItems\":["
                + "{\"id\":4101,\"count\":0},{\"id\":4102,\"count\":2,\"priceDescription\":\"300 ₽\"}]},"
                + "{\"name\":\"Соусы к роллам\",\"productItems\":[{\"id\":4001,\"count\":1,\"priceDescription\":\"30 ₽\"},"
                + "{\"id\":4002,\"name\":\"Имбирь\",\"count\":1,\"price\":25}]}]", AdditionalCategory[].class)));
        List<String> lines = new ArrayList<>();
        basket.getListAdditionalGoods().forEach(item -> lines.add(item.getName() + " ×" + item.getCount()));
        // Existing lines keep their order, the new product is appended, and the zero-count product
        // is not added.
        assertEquals("[Моти ×2, Соевый соус ×1, Имбирь ×1]", lines.toString());
    }

    private MainActivity start() {
        signIn("79990000007");
        launch();
        MainActivity main = follow(MainActivity.class);
        // Waiting for a catalog name makes sure the menu has loaded before any row is looked up.
        waitFor("каталог", () -> texts(main).contains("Маргарита"));
        return main;
    }

    private static void buy(MainActivity main, String name) {
        // Tapping the price adds one unit straight from the catalog, without opening the card.
        row(main.findViewById(R.id.rvProducts), name).findViewById(R.id.tvPrice).performClick();
        step();
    }

    private static void pizza(MainActivity main, String size) {
        row(main.findViewById(R.id.rvProducts), "Маргарита").performClick();
        Activity card = open(nextStarted());
        step();
        // The size group is required; a size must be picked there before btnAdd accepts the pizza.
        row(row(card.findViewById(R.id.rvModGroups), "Размер*").findViewById(R.id.rvMods), size).performClick();
        card.findViewById(R.id.btnAdd).performClick();
        returnResult(card, main);
    }

    private static void goToBasket(MainActivity main, String price) {
        // The widget is awaited because it may update after the click; the cutlery row is the sign
        // that the basket screen is showing.
        waitFor("виджет корзины", () -> price.equals(text(main, R.id.tvBasketPrice)));
        main.findViewById(R.id.layoutBasket).performClick();
        waitFor("корзина", () -> texts(main).contains("Приборы"));
    }

    /** Picks a region or a pickup point in the RegionFragment sheet. */
    private static void choose(String name) {
        // dialogTexts() is null while no dialog is showing, so the first wait also covers a sheet
        // that is not open yet, and the last one waits for it to close.
        waitFor("список «" + name + "»", () -> dialogTexts() != null && dialogTexts().contains(name));
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rvRegions), name).performClick();
        waitFor("выбор закрыт", () -> dialogTexts() == null);
    }

    /** Raises the count in the basket's count dialog and confirms it. */
    private static void count(int plus) {
        // The picker is taken from the latest dialog, so the count dialog must be the one open.
        View picker = ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker);
        for (int i = 0; i < plus; i++) picker.findViewById(R.id.btnIncrease).performClick();
        press(BUTTON_POSITIVE);
    }

    private static void swipe(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        // This is a right-to-left drag across the row's vertical middle: down at 90% of the width,
        // ten moves 10 ms apart that each shift left by a tenth of that start, then up at 110 ms
        // at x 0. With a 1000 px list the x values run 900, 810, …, 90, 0.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JsonObject lastBasket() {
        // Bodies are kept in arrival order, so the last one is the newest; the call throws if no
        // updateBasket call was made.
        List<JsonObject> bodies = server.requests("updateBasket");
        return bodies.get(bodies.size() - 1);
    }

    private static JsonObject first(JsonObject body, String key) {
        // Expects the array to exist and be non-empty.
        return body.getAsJsonArray(key).get(0).getAsJsonObject();
    }

    private static String lines(JsonObject body, String key) {
        StringBuilder s = new StringBuilder();
        // Keeps only id and count of each element, in array order, so no other field affects the
        // comparison: an element with id 2001, count 2 and a name becomes {"id":2001,"count":2}.
        body.getAsJsonArray(key).forEach(e -> s.append(s.length() == 0 ? "" : ",").append("{\"id\":")
                .append(e.getAsJsonObject().get("id")).append(",\"count\":").append(e.getAsJsonObject().get("count")).append("}"));
        return "[" + s + "]";
    }
}
