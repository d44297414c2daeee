/*
 * Checks how the splash picks its first screen from the server data and what the about tab shows.
 * data() loads the shop data and sets the welcome text and the show-map-at-start flag; start()
 * puts that data on the server, signs a user in and launches. With welcome text the splash opens
 * WelcomeActivity, with the map flag MapActivity, and with no pickup points the catalog. The about
 * tab shows the server's about page in a WebView while the navigation menu has an
 * aboutUsViewController item, and otherwise an AboutFragment with the app name, phone and site
 * buttons.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.fragment.AboutFragment;
import ru.dalnedor.otf.fragment.AboutWebViewFragment;
import ru.dalnedor.otf.stub.ShopServer;

/** The welcome screen, the pickup points at start ("map"), and the about tab. */
public class WelcomeMapAboutTest extends AppTest {

    private static final String WELCOME = "Добро пожаловать в «Дальний вкус»!";

    @Test
    public void welcomeLeadsToPickupPointsAndThenToTheCatalog() {
        start(data(WELCOME, true));
        WelcomeActivity welcome = follow(WelcomeActivity.class);
        assertTrue(texts(welcome).toString(), texts(welcome).contains(WELCOME));

        // With the map flag set, Next on the welcome screen leads to the pickup points.
        welcome.findViewById(R.id.btnNext).performClick();
        MapActivity map = follow(MapActivity.class);
        RecyclerView points = map.findViewById(R.id.rvPoints);
        // Without measure and layout the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition would give null.
        layout(points);
        assertTrue(texts(points).toString(), texts(points).containsAll(List.of(
                "Дальний вкус на Муравьёва-Амурского", "Дальний вкус на Карла Маркса", "ул. Карла Маркса, 96")));

        // Position 1 is the second point, the one on Karl Marx street, whose id 2 is checked in
        // the basket below.
        points.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(String.valueOf(dialogTexts()), dialogTexts().containsAll(List.of(
                "Дальний вкус на Карла Маркса", "+7 (4212) 00-00-02", "Ежедневно 11:00–22:00")));
        // The tap opened a dialog with the point's details; its own btnNext picks the point.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btnNext).performClick();
        idle();

        // The chosen point is stored in the basket before the catalog opens.
        assertEquals(2, App.getBasket().getPickupPoint().getId());
        MainActivity main = follow(MainActivity.class);
        waitFor("каталог", () -> texts(main).contains("Маргарита"));
    }

    @Test
    public void splashChoosesWelcomeMapOrCatalog() {
        assertEquals(name(WelcomeActivity.class), firstScreen(data(WELCOME, true)).getComponent().getClassName());
        // An empty welcome text with the map flag set skips the welcome screen and opens the map.
        assertEquals(name(MapActivity.class), firstScreen(data("", true)).getComponent().getClassName());
        JsonObject noPoints = data("", true);
        // An empty pickupPoints array overrides the map flag: the splash goes straight to the
        // catalog.
        noPoints.add("pickupPoints", new JsonArray());
        assertEquals(name(MainActivity.class), firstScreen(noPoints).getComponent().getClassName());

        // welcome without the map at start: "Next" goes to the catalog
        Intent welcome = firstScreen(data(WELCOME, false));
        assertEquals(name(WelcomeActivity.class), welcome.getComponent().getClassName());
        // With the flag off, Next on the welcome screen starts MainActivity, not the map.
        open(welcome).findViewById(R.id.btnNext).performClick();
        assertEquals(name(MainActivity.class), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aboutTabShowsTheServersAboutPage() {
        start(ShopServer.loadData());
        MainActivity main = follow(MainActivity.class);
        main.findViewById(R.id.navigation_about).performClick();
        idle();
        Fragment about = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(about), about instanceof AboutWebViewFragment);
        WebView page = about.getView().findViewById(R.id.webView);
        // The page is loaded from the server's own address plus page/about.
        assertEquals(server.url() + "page/about", shadowOf(page).getLastLoadedUrl());
        assertTrue(texts(about.getView()).contains("О нас"));
    }

    @Test
    public void withoutAboutPageTheTabShowsTheAppOpensItsSiteAndCallsIt() {
        JsonObject data = ShopServer.loadData();
        JsonArray menu = new JsonArray();
        // Every menu item whose controllerClassName is aboutUsViewController is dropped, leaving
        // the tab without a page.
        for (JsonElement item : data.getAsJsonArray("navigationMenu")) {
            if (!item.getAsJsonObject().get("controllerClassName").getAsString().equals("aboutUsViewController")) {
                menu.add(item);
            }
        }
        data.add("navigationMenu", menu);
        start(data);
        MainActivity main = follow(MainActivity.class);
        main.findViewById(R.id.navigation_about).performClick();
        idle();
        Fragment about = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(about), about instanceof AboutFragment);
        List<String> texts = texts(about.getView());
        assertTrue(texts.toString(), texts.containsAll(List.of(
                app().getString(R.string.app_name), "+7 (000) 000-00-00", "restaurant.example")));

        about.getView().findViewById(R.id.btnOpenSite).performClick();
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The site is opened as an http URL with a trailing slash.
        assertEquals(Uri.parse("http://restaurant.example/"), browser.getData());

        about.getView().findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial URI keeps the number's spaces, brackets and dashes as written.
        assertEquals(Uri.parse("tel:+7 (000) 000-00-00"), call.getData());
    }

    private static JsonObject data(String welcome, boolean mapAtStart) {
        JsonObject data = ShopServer.loadData();
        // Both values are written into the loaded data before it is given to the server.
        data.getAsJsonObject("localizations").addProperty("welcome_text", welcome);
        data.getAsJsonObject("controlSettings").addProperty("isShowMapOnAppStart", mapAtStart);
        return data;
    }

    /** A signed-in user starts the app against this data. */
    private void start(JsonObject data) {
        // The data is reset before signing in, so the sign-in and the launch both see it.
        server.reset(data);
        signIn("79990000011");
        launch();
    }

    /** The intent of the screen that the splash opens first with this data. */
    private Intent firstScreen(JsonObject data) {
        while (nextStarted() != null) ;
        // Cleared so each call loads the shop again, as a first start would, instead of reusing
        // what an earlier call loaded.
        Repository.isLoaded = false;
        start(data);
        Intent[] next = new Intent[1];
        // The array lets the lambda hand out the intent it took from the queue; waitFor repeats
        // until one is there.
        waitFor("экран после заставки", () -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    private static String name(Class<?> screen) {
        return screen.getName();
    }

    private static void layout(View view) {
        // Fixed 1080 by 1920 EXACTLY specs give the list a full-screen size whatever its layout
        // parameters say.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
