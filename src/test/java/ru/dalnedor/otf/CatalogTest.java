/*
 * Tests ordering from the catalog: the product card with its modifier groups, the wok constructor,
 * the direct buy buttons, promo pictures and the basket count wording. Each test signs in, starts
 * the app and drives MainActivity and the activities it starts. It checks the prices and counts
 * shown on screen and, where a line is added, the last updateBasket body the server recorded. Two
 * tests first edit the server data with ShopServer.loadData and server.reset, so the app loads the
 * changed data. The helpers find nested rows by text: first the group or section row, then the
 * item inside it.
 */
package ru.dalnedor.otf;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Basket;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.stub.ShopServer;

/** The catalog, the product card with its modifiers and the dish constructor. */
public class CatalogTest extends AppTest {

    @Test
    public void addsProductWithModsFromCatalogThroughProductCard() {
        MainActivity main = start();
        Activity card = card(main, "Маргарита");
        // The card shows the name, weight, description, its groups (starred ones are required) and
        // the base price.
        assertTrue(texts(card).toString(), texts(card).containsAll(List.of("Маргарита", "450 г",
                "Томатный соус, моцарелла, базилик", "Размер*", "Добавки", "Соусы", "450 ₽")));
        mod(card, "Размер*", "30 см").performClick();
        plus(card, "Бекон", 2);
        mod(card, "Соусы", "Сырный соус").findViewById(R.id.checkBox).performClick();
        // 30 cm, two bacon and a cheese sauce make 800 ₽ for one pizza.
        assertEquals("800 ₽", text(card, R.id.tvTotalPrice));
        card.findViewById(R.id.numberPickerCount).findViewById(R.id.btnIncrease).performClick();
        // The card's own count picker multiplies the price: 2 × 800 = 1600 ₽.
        assertEquals("1600 ₽", text(card, R.id.tvTotalPrice));
        card.findViewById(R.id.btnAdd).performClick();
        assertTrue(card.isFinishing());
        returnResult(card, main);

        waitFor("виджет корзины", () -> "1600 ₽".equals(text(main, R.id.tvBasketPrice)));
        // The count text and the navigation badge count units, not lines: there is one line with
        // count 2.
        assertEquals("2 товара", text(main, R.id.tvBasketCount));
        assertEquals(2, badge(main).getNumber());
        JsonObject line = last("productItems").get(0).getAsJsonObject();
        assertEquals(1001, line.get("id").getAsInt());
        assertEquals(2, line.get("count").getAsInt());
        // mods sorts the pairs, so only the set of modifier ids with their counts is compared;
        // bacon's two clicks show as ×2.
        assertEquals("[102×1, 202×2, 301×1]", mods(line.getAsJsonArray("selectedModifiers")));
    }

    @Test
    public void addsConstructorAndItsBasketButtonOpensTheBasket() {
        MainActivity main = start();
        Activity constructor = card(main, "Собери свой вок");
        constructor.findViewById(R.id.btnBuy).performClick();
        // Buying with nothing in the required Основа section is refused with a dialog that names
        // the group.
        assertTrue(String.valueOf(dialogTexts()),
                dialogTexts().contains("В группе \"Основа\" не выбрано ни одного пункта"));
        press(BUTTON_POSITIVE);
        cell(constructor, "Основа*", "Лапша удон").performClick();
        for (int i = 0; i < 2; i++) {
            cell(constructor, "Добавки", "Курица").findViewById(R.id.btnIncrease).performClick();
        }
        // The picker in layoutBuy raises the wok count to 2, and the button shows the total for
        // both, 860 ₽.
        constructor.findViewById(R.id.layoutBuy).findViewById(R.id.btnIncrease).performClick();
        assertEquals("В корзину за 860 ₽", text(constructor, R.id.btnBuy));
        constructor.findViewById(R.id.btnBuy).performClick();
        waitFor("конструктор закрыт", constructor::isFinishing);
        returnResult(constructor, main);

        waitFor("виджет корзины", () -> "860 ₽".equals(text(main, R.id.tvBasketPrice)));
        assertEquals("2 товара", text(main, R.id.tvBasketCount));
        assertEquals(2, badge(main).getNumber());
        JsonObject wok = last("constructorItems").get(0).getAsJsonObject();
        assertEquals(1, wok.get("constructor_id").getAsInt());
        assertEquals(2, wok.get("count").getAsInt());
        // One cell line is for the base and one for the chicken with count 2.
        assertEquals("[111×1, 131×2]", mods(wok.getAsJsonArray("productItems")));

        Activity again = card(main, "Собери свой вок");
        // fabBasket closes the constructor, and the main screen then switches to the basket tab,
        // as the checks below show.
        again.findViewById(R.id.fabBasket).performClick();
        returnResult(again, main);
        BottomNavigationView navigation = main.findViewById(R.id.bottomNavigationView);
        assertEquals(R.id.navigation_basket, navigation.getSelectedItemId());
        waitFor("корзина", () -> texts(main).contains("Вок Основа по-своему"));
    }

    @Test
    public void constructorRowReusedForAnotherCellShowsThatCell() {
        Activity wok = card(start(), "Собери свой вок");
        cell(wok, "Основа*", "Рис").performClick();
        cell(wok, "Соус", "Терияки").findViewById(R.id.checkBox).performClick();
        for (int i = 0; i < 2; i++) cell(wok, "Добавки", "Курица").findViewById(R.id.btnIncrease).performClick();
        // Rice, teriyaki and two chicken come to 440 ₽.
        assertEquals("В корзину за 440 ₽", text(wok, R.id.btnBuy));

        RecyclerView.ViewHolder sauce = reuse(wok, "Соус", 0, 2);                  // строка «Терияки» отдана «Острому»
        // A holder rebound to another cell must show that cell's state, not the tick left from the
        // previous cell.
        assertFalse(((CheckBox) sauce.itemView.findViewById(R.id.checkBox)).isChecked());
        RecyclerView.ViewHolder chicken = reuse(wok, "Добавки", 0, 1);              // «Курица» ×2 отдана «Говядине»
        assertEquals("0", ((TextView) chicken.itemView.findViewById(R.id.tvValue)).getText().toString());
        // Binding back to position 0 brings the ×2 back, so the count is taken from the data, not
        // from the row view.
        reuse(wok, "Добавки", 0, 0);
        assertEquals("2", ((TextView) chicken.itemView.findViewById(R.id.tvValue)).getText().toString());
        // Rebinding only changes what is displayed; the total stays 440 ₽.
        assertEquals("выбор не изменился", "В корзину за 440 ₽", text(wok, R.id.btnBuy));
    }

    @Test
    public void checkBoxGroupWithALeftCountStopsAtItsMaximum() {
        JsonObject data = ShopServer.loadData();
        // The third modGroups entry gets selectType 5, and reset makes the server serve the edited
        // data before the app starts.
        data.getAsJsonArray("modGroups").get(2).getAsJsonObject().addProperty("selectType", 5);
        server.reset(data);
        Activity card = card(start(), "Маргарита");
        for (String sauce : List.of("Сырный соус", "Соус барбекю", "Чесночный соус")) {
            mod(card, "Соусы", sauce).findViewById(R.id.checkBox).performClick();
        }
        // After two picks the group shows none left and the third click is ignored; the price
        // counts two sauces, 450 + 80 = 530 ₽.
        assertTrue(texts(card).toString(), texts(card).contains("Можно выбрать: 0"));
        assertFalse(((CheckBox) mod(card, "Соусы", "Чесночный соус").findViewById(R.id.checkBox)).isChecked());
        assertEquals("530 ₽", text(card, R.id.tvTotalPrice));
    }

    @Test
    public void promoWithoutPictureShowsNoneInARowReused() {
        JsonObject data = ShopServer.loadData();
        // Only the second promo loses its picture URL.
        data.getAsJsonArray("stocks").get(1).getAsJsonObject().addProperty("imgUrl", "");
        server.reset(data);
        RecyclerView promos = start().findViewById(R.id.rvPromo);
        ImageView image = promos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivImage);
        waitFor("картинка акции", () -> image.getDrawable() != null);
        // Row 0 first loads the first promo's picture; binding that same holder to position 1 must
        // clear the picture instead of keeping it.
        promos.getAdapter().bindViewHolder(promos.findViewHolderForAdapterPosition(0), 1);
        step();
        assertNull("картинка прежней акции", image.getDrawable());
    }

    @Test
    public void modGroupLimitsAndPriceOfTheProductCard() {
        MainActivity main = start();
        Activity card = card(main, "Маргарита");
        card.findViewById(R.id.btnAdd).performClick();
        // The required size group blocks adding while no size is chosen.
        assertTrue(String.valueOf(dialogTexts()), dialogTexts().contains("Выберите вариант в группе «Размер»"));
        press(BUTTON_POSITIVE);

        mod(card, "Размер*", "35 см").performClick();
        mod(card, "Размер*", "25 см").performClick();
        // Size is a single choice: picking 25 cm after 35 cm replaces it, and the price is back to
        // the 450 ₽ base.
        assertEquals("450 ₽", text(card, R.id.tvTotalPrice));
        plus(card, "Двойной сыр", 4);
        plus(card, "Бекон", 2);
        plus(card, "Халапеньо", 1);
        // Seven clicks on Добавки stop at the group's limit. The line sent later holds 201 ×3 and
        // 202 ×2, five in all, so one cheese click and the jalapeño click were not taken.
        assertTrue(texts(card).toString(), texts(card).contains("Можно выбрать: 0"));
        assertEquals("790 ₽", text(card, R.id.tvTotalPrice));
        for (String sauce : List.of("Сырный соус", "Соус барбекю", "Чесночный соус")) {
            mod(card, "Соусы", sauce).findViewById(R.id.checkBox).performClick();
        }
        // This group lets all three sauces be checked on the card (+110 ₽, to 900 ₽); its limit of
        // two is applied only when adding.
        assertEquals("900 ₽", text(card, R.id.tvTotalPrice));
        card.findViewById(R.id.btnAdd).performClick();
        assertTrue(String.valueOf(dialogTexts()),
                dialogTexts().contains("В группе «Соусы» можно выбрать не более 2"));
        press(BUTTON_POSITIVE);
        // The refused add leaves the shared basket empty.
        assertEquals(0, App.getBasket().getCountItems());

        mod(card, "Соусы", "Чесночный соус").findViewById(R.id.checkBox).performClick();
        // Unchecking the garlic sauce lowers the price by 30 ₽, to 870 ₽, and the add now goes
        // through.
        card.findViewById(R.id.btnAdd).performClick();
        returnResult(card, main);
        waitFor("виджет корзины", () -> "870 ₽".equals(text(main, R.id.tvBasketPrice)));
        assertEquals("[101×1, 201×3, 202×2, 301×1, 302×1]",
                mods(last("productItems").get(0).getAsJsonObject().getAsJsonArray("selectedModifiers")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buyButtonsCountTheBasketAndAskAgeOnce() {
        MainActivity main = start();
        RecyclerView grid = main.findViewById(R.id.rvProducts);
        buy(grid, "Филадельфия");
        buy(grid, "Филадельфия");
        // A product with no required choices is bought from the grid without starting an activity;
        // two buys merge into one line of 2, 980 ₽.
        assertNull(nextStarted());
        waitFor("виджет корзины", () -> "980 ₽".equals(text(main, R.id.tvBasketPrice)));
        assertEquals("2 товара", text(main, R.id.tvBasketCount));
        assertEquals(1, App.getBasket().getListGoods().size());
        View widget = main.findViewById(R.id.layoutBasket);                  // белый счёт на основном цвете
        // Native graphics mode lets the widget draw real pixels. The pixel halfway into the start
        // padding, at middle height, lies outside the content, so it shows the widget's own
        // background.
        Bitmap shot = Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(shot));
        assertEquals(ColorManager.getPrimaryColor(app()), shot.getPixel(widget.getPaddingStart() / 2, widget.getHeight() / 2));

        buy(grid, "Пиво «Жигулёвское»");
        // Declining the age question adds nothing, accepting adds one, and later buys of the same
        // product skip the question.
        assertTrue(String.valueOf(dialogTexts()), dialogTexts().contains("Вам есть 18 лет?"));
        press(BUTTON_NEGATIVE);
        buy(grid, "Пиво «Жигулёвское»");
        press(BUTTON_POSITIVE);
        buy(grid, "Пиво «Жигулёвское»");
        assertNull(dialogTexts());
        // 980 + 2 × 190 = 1360 ₽, four units in all.
        waitFor("виджет корзины", () -> "1360 ₽".equals(text(main, R.id.tvBasketPrice)));
        assertEquals("4 товара", text(main, R.id.tvBasketCount));
        assertEquals(4, badge(main).getNumber());

        buy(grid, "Маргарита");
        // A product with a required group opens its card instead of being added.
        assertTrue(open(nextStarted()) instanceof ProductActivity);

        Basket basket = new Basket();
        basket.addProduct(Repository.getProductFromMenuById(2001), 1);
        // A separate Basket checks the plural word: 1 and 21 take товар; 2, 24 take товара; 5, 12,
        // 30, 111 and 112 take товаров, so the teens override the last digit.
        String[] words = {"1 товар", "2 товара", "5 товаров", "12 товаров", "21 товар", "24 товара", "30 товаров",
                "111 товаров", "112 товаров"};
        for (String word : words) {
            basket.setProductCountByID(2001, Integer.parseInt(word.split(" ")[0]));
            assertEquals(word, basket.getTextCountProducts());
        }
    }

    private MainActivity start() {
        signIn("79990000006");
        launch();
        MainActivity main = follow(MainActivity.class);
        waitFor("каталог", () -> texts(main).contains("Маргарита"));
        return main;
    }

    private static Activity card(MainActivity main, String name) {
        row(main.findViewById(R.id.rvProducts), name).performClick();
        Activity card = open(nextStarted());
        step();
        return card;
    }

    private static void buy(RecyclerView grid, String name) {
        row(grid, name).findViewById(R.id.tvPrice).performClick();
        step();
    }

    private static View mod(Activity card, String group, String mod) {
        // Looks in two levels: the group row in rvModGroups, then the modifier row in that group's
        // own rvMods list.
        return row(row(card.findViewById(R.id.rvModGroups), group).findViewById(R.id.rvMods), mod);
    }

    private static void plus(Activity card, String mod, int times) {
        for (int i = 0; i < times; i++) {
            // Looks only in the Добавки group.
            mod(card, "Добавки", mod).findViewById(R.id.btnIncrease).performClick();
        }
    }

    private static View cell(Activity constructor, String section, String cell) {
        return row(row(constructor.findViewById(R.id.rvSections), section).findViewById(R.id.rvCells), cell);
    }

    /** Binds the row at position `from` of a constructor section to the cell at `to`, as a list reusing it does. */
    private static RecyclerView.ViewHolder reuse(Activity constructor, String section, int from, int to) {
        RecyclerView cells = row(constructor.findViewById(R.id.rvSections), section).findViewById(R.id.rvCells);
        RecyclerView.ViewHolder holder = cells.findViewHolderForAdapterPosition(from);
        // Calls the adapter's bindViewHolder directly, so the same holder object is returned to be
        // checked after rebinding.
        cells.getAdapter().bindViewHolder(holder, to);
        return holder;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static BadgeDrawable badge(MainActivity main) {
        BadgeDrawable badge = ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView))
                .getBadge(R.id.navigation_basket);
        // Fails at once if the basket badge is hidden, so every caller also checks that it is
        // visible.
        assertTrue(badge.isVisible());
        return badge;
    }

    /** A list of the last updateBasket body the stand-in received. */
    private static JsonArray last(String key) {
        // Throws if no updateBasket body was recorded; the last body in the list is the newest.
        List<JsonObject> bodies = server.requests("updateBasket");
        return bodies.get(bodies.size() - 1).getAsJsonArray(key);
    }

    private static String mods(JsonArray lines) {
        List<String> ids = new ArrayList<>();
        // Each line becomes "id×count", sorted as text so that JSON order does not matter; with
        // ids of equal length this matches numeric order.
        lines.forEach(e -> ids.add(e.getAsJsonObject().get("id").getAsInt() + "×" + e.getAsJsonObject().get("count").getAsInt()));
        Collections.sort(ids);
        return ids.toString();
    }
}
