/*
 * Checks the start-up path under the real App: the splash loads the shop from the local server,
 * then opens sign-in for a new user or the catalog for a saved one, and a server that does not
 * answer ends in the splash's error dialog. paths turns the server's request log into the set of
 * POST paths so a test can compare it with SPLASH_CALLS.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.EOFException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.stub.ShopServer;

/** The start: the launcher activity under the real App loads the shop from the stand-in and goes on by itself. */
public class StartTest extends AppTest {

    @Test
    public void newUserGoesFromSplashToSignIn() {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        follow(AuthActivity.class);
        assertTrue(Repository.isLoaded);
        Set<String> paths = paths(0);
        // subList(2, 15) takes indices 2 to 14, getAppColor to getLocalizationStrings; a new
        // user's start must make these calls, and the user-information call is checked as absent.
        assertTrue(paths.toString(), paths.containsAll(SPLASH_CALLS.subList(2, 15)));
        assertFalse(paths.contains("getUserInformation"));
    }

    @Test
    public void savedUserReachesCatalogWithTheDataFileProducts() {
        signIn("79990000001");
        // Requests made while signing in are skipped by reading paths from this index on.
        int before = server.requests().size();
        launch();
        MainActivity main = follow(MainActivity.class);
        assertTrue(paths(before).containsAll(SPLASH_CALLS));
        waitFor("каталог", () -> texts(main).contains("Маргарита"));
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("Пицца") && texts.contains("Роллы и воки"));
    }

    @Test
    public void failingCallEndsInTheSplashErrorDialog() {
        // A server started and at once stopped gives an address on which nothing answers.
        ShopServer stopped = new ShopServer(ShopServer.loadData()).start();
        stopped.stop();
        System.setProperty("otf.server.url", stopped.url());
        try {
            // onCreate runs again after the property is set, before the splash starts.
            App.getInstance().onCreate();
            Activity splash = launch();
            waitFor("диалог ошибки", () -> dialogTexts() != null);
            assertTrue(dialogTexts().toString(), splash instanceof SplashActivity);
            assertNotNull(dialogTexts());
            // An exception with no message: the dialog falls back to its class name,
            // java.io.EOFException.
            MessageManager.showCloseErrorDialog(splash, new EOFException());      // ошибка без текста
            assertTrue(dialogTexts().toString(), dialogTexts().contains("java.io.EOFException"));
        } finally {
            // The address is restored so later tests reach the working server.
            System.setProperty("otf.server.url", server.url());
        }
    }

    private static final List<String> SPLASH_CALLS = Arrays.asList("getUserInformation", "getDeliveryAddress",
            "getAppColor", "getLaunchScreenImage", "getStockItems", "getMenuItems", "getControlSettingItems",
            "getConstructorItems", "getNavigationMenuItems", "getPromoItems", "getModList", "getModGroupList",
            "getCities", "getPointSelfDelivery", "getLocalizationStrings");

    /**
     * from is an index into the server's request log; the TreeSet drops repeated paths and keeps
     * only POST requests.
     */
    private static Set<String> paths(int from) {
        Set<String> paths = new TreeSet<>();
        List<JsonObject> requests = server.requests();
        for (JsonObject request : requests.subList(from, requests.size())) {
            if (request.get("method").getAsString().equals("POST")) paths.add(request.get("path").getAsString());
        }
        return paths;
    }
}
