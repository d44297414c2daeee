/*
 * Robolectric tests of choosing a city and a restaurant. Each test resets the test server with
 * data from twoCities, which copies the first city into a city with id 2 that has two restaurants,
 * then launches the app and follows the activities it starts. The tests check which screen the
 * splash leads to for a given saved city id, that the chosen city and restaurant are stored in
 * Settings, and that every later request carries the chosen appID. They also check that the city
 * and restaurant screens fetch their own lists when opened from the catalog without an intent
 * extra. cityByGeo prepares geolocation through the shadow LocationManager.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.stub.ShopServer;

/** Choosing the city and the restaurant (two cities, the second with two restaurants). */
public class CityRestaurantTest extends AppTest {

    @Test
    public void newUserChoosesCityThenRestaurantWhoseAppIdEveryCallCarries() {
        server.reset(twoCities());
        launch();
        CityActivity cities = follow(CityActivity.class);
        // The splash hands the city list over as a JSON string extra, so two entries means the
        // data file's city plus the one added by twoCities.
        assertEquals(2, JsonParser.parseString(cities.getIntent().getStringExtra("cities")).getAsJsonArray().size());
        RecyclerView list = cities.findViewById(R.id.rvCities);
        ((EditText) cities.findViewById(R.id.editSearch)).setText("влад");
        // A lowercase fragment of the name narrows the list to one row, so the filter matches part
        // of the name; waitFor allows the adapter to update later rather than at once.
        waitFor("отфильтрованный список", () -> list.getAdapter().getItemCount() == 1);
        // The single row left is city 2, so tapping it must store id 2 and its name.
        tapItem(list, 0);
        assertEquals(2, Settings.getCityID(app()));
        assertEquals("Владивосток", Settings.getCityName(app()));

        RestaurantActivity restaurants = follow(RestaurantActivity.class);
        // The order follows the cityApps array built in twoCities: vl1 first, then vl2.
        assertEquals(List.of("ru.dalnedor.otf.vl1", "ru.dalnedor.otf.vl2"), appIds(restaurants));
        RecyclerView rv = restaurants.findViewById(R.id.rvRestaurants);
        // Position 1 is vl2, the second restaurant.
        tapItem(rv, 1);
        assertEquals("ru.dalnedor.otf.vl2", Settings.getProjectID(app()));
        // The request count is taken here so that only calls made after the restaurant was chosen
        // are checked below.
        int before = server.requests().size();
        AuthActivity auth = follow(AuthActivity.class);
        List<JsonObject> calls = server.requests().subList(before, server.requests().size());
        // A lower bound keeps the loop from passing on an empty slice, where no request would be
        // checked at all.
        assertTrue(calls.size() >= 13);
        for (JsonObject call : calls) {
            // The request's JSON is the failure message, so a call sent without the chosen appID
            // is shown in full.
            assertEquals(call.toString(), "ru.dalnedor.otf.vl2", call.getAsJsonObject("body").get("appID").getAsString());
        }

        // Из каталога по названию ресторана: тот же экран без параметров загружает рестораны города
        auth.findViewById(R.id.tvSkip).performClick();
        MainActivity main = follow(MainActivity.class);
        waitFor("ресторан в каталоге", () -> texts(main).contains("Дальний вкус на Алеутской"));
        main.findViewById(R.id.tvCity).performClick();
        // Opened from the catalog's city label, the restaurant screen gets no "restaurants" extra
        // and must load the city's restaurants itself.
        RestaurantActivity again = (RestaurantActivity) open(nextStarted());
        assertNull(again.getIntent().getStringExtra("restaurants"));
        waitFor("рестораны города", () -> texts(again).contains("Дальний вкус на Светланской"));
        assertTrue(texts(again).contains("Дальний вкус на Алеутской"));
        // Texts are compared whole, so this checks that the shared prefix of both restaurant names
        // is not shown as a row of its own.
        assertTrue(!texts(again).contains("Дальний вкус"));
        // Tapping a row that has no adapter position must start no activity.
        tapWhileRefreshing(again.findViewById(R.id.rvRestaurants));
        assertNull(nextStarted());
    }

    @Test
    public void splashAsksForCityAndRestaurantOnlyWhenItHasToChoose() {
        server.reset(twoCities());
        // 99 matches neither city id 1 nor 2.
        Settings.setCityID(99, app());       // сохранённого города больше нет: снова выбор города
        launch();
        follow(CityActivity.class);

        // City 1 comes unchanged from the data file, so both the project id and the city name come
        // from there.
        Settings.setCityID(1, app());        // город с одним рестораном: его appID без вопроса
        launch();
        follow(AuthActivity.class);
        assertEquals("ru.dalnedor.otf", Settings.getProjectID(app()));
        assertEquals("Хабаровск", Settings.getCityName(app()));

        Settings.setCityID(2, app());        // два ресторана: выбор только из ресторанов этого города
        launch();
        assertEquals(List.of("ru.dalnedor.otf.vl1", "ru.dalnedor.otf.vl2"), appIds(follow(RestaurantActivity.class)));
    }

    @Test
    public void citiesOpenedFromCatalogLoadThemselvesAndFilterAsTyped() {
        server.reset(twoCities());
        Settings.setCityID(1, app());
        // Signing in before launch lets the splash go to MainActivity instead of the auth screen.
        signIn("79990000401");
        launch();
        MainActivity main = follow(MainActivity.class);
        waitFor("город в каталоге", () -> texts(main).contains("Хабаровск"));
        main.findViewById(R.id.tvCity).performClick();
        CityActivity cities = (CityActivity) open(nextStarted());
        // The missing extra shows the screen was opened without a list and must fetch cities from
        // the server.
        assertNull(cities.getIntent().getStringExtra("cities"));
        RecyclerView list = cities.findViewById(R.id.rvCities);
        waitFor("города с сервера", () -> list.getAdapter().getItemCount() == 2);
        EditText search = cities.findViewById(R.id.editSearch);
        // Uppercase input still leaves one row, so filtering ignores case.
        search.setText("ХАБ");
        waitFor("без учёта регистра", () -> list.getAdapter().getItemCount() == 1);
        tapWhileRefreshing(list);
        assertNull(nextStarted());
        // A name matching neither city empties the list, and clearing the text brings both back.
        search.setText("Москва");
        waitFor("пустой список", () -> list.getAdapter().getItemCount() == 0);
        search.setText("");
        waitFor("все города", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void cityByGeoPicksTheNearestCityWithoutAsking() {
        ShadowLocationManager location = cityByGeo();
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        launch();
        waitFor("запрос местоположения", () -> !location.getLocationUpdateListeners().isEmpty());
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // 43.12, 131.9 lies next to city 2's 43.1155, 131.8855 set in twoCities, so city 2 is the
        // nearest.
        here.setLatitude(43.12);
        here.setLongitude(131.9);
        location.simulateLocation(here);

        RestaurantActivity restaurants = follow(RestaurantActivity.class);
        assertEquals(2, Settings.getCityID(app()));
        assertEquals(List.of("ru.dalnedor.otf.vl1", "ru.dalnedor.otf.vl2"), appIds(restaurants));
        // The coordinates reach the server request as given.
        assertEquals("43.12", server.requests("getCityByGeo").get(0).get("latitude").getAsString());
        // A single getMenuItems request means the data loaded before the lookup was kept for the
        // found city.
        assertEquals("город найден: данные не загружаются заново", 1, server.requests("getMenuItems").size());
    }

    @Test
    public void cityByGeoWithoutLocationAsksForTheCity() {
        ShadowLocationManager location = cityByGeo();
        location.setLocationEnabled(false);                               // геолокация выключена
        launch();
        follow(CityActivity.class);

        location.setLocationEnabled(true);                                // включена, но координаты не приходят
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        launch();
        waitFor("запрос местоположения", () -> !location.getLocationUpdateListeners().isEmpty());
        follow(CityActivity.class);
        // After no location arrived the app must remove its update listener.
        assertTrue("слушатель снят", location.getLocationUpdateListeners().isEmpty());
    }

    /** The two cities with the city found by geolocation, the permission granted; the location service asked. */
    private static ShadowLocationManager cityByGeo() {
        JsonObject data = twoCities();
        // The flag in controlSettings turns on the lookup of the city by coordinates.
        data.getAsJsonObject("controlSettings").addProperty("isCityByGeoEnabled", true);
        server.reset(data);
        // Both location permissions are granted beforehand, so the app can request updates without
        // a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    /** Taps the first row while the list's data changed and it is not laid out again yet (no adapter position). */
    private static void tapWhileRefreshing(RecyclerView list) {
        // After notifyDataSetChanged the child views have no valid adapter position until the next
        // layout pass, and no layout runs before the click.
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(0).performClick();
    }

    /** The data file with a second city, Владивосток, that has two restaurants. */
    private static JsonObject twoCities() {
        JsonObject data = ShopServer.loadData();
        JsonArray cities = data.getAsJsonArray("cities");
        // Parsing the city's JSON text gives a separate object, so the changes below leave the
        // first city untouched.
        JsonObject city = JsonParser.parseString(cities.get(0).toString()).getAsJsonObject();
        city.addProperty("city_id", 2);
        city.addProperty("name", "Владивосток");
        city.addProperty("latitude", 43.1155);
        city.addProperty("longitude", 131.8855);
        JsonArray apps = new JsonArray();
        for (String[] app : new String[][]{{"vl1", "Светланской"}, {"vl2", "Алеутской"}}) {
            // Each restaurant is a deep copy of the first city's first restaurant, so it keeps
            // every other field of that template.
            JsonObject restaurant = city.getAsJsonArray("cityApps").get(0).getAsJsonObject().deepCopy();
            restaurant.addProperty("appID", "ru.dalnedor.otf." + app[0]);
            restaurant.addProperty("projectName", "Дальний вкус на " + app[1]);
            apps.add(restaurant);
        }
        // This replaces the copied cityApps with the two new restaurants.
        city.add("cityApps", apps);
        cities.add(city);
        return data;
    }

    private static List<String> appIds(RestaurantActivity screen) {
        List<String> ids = new ArrayList<>();
        // Reads the appID of each entry of the "restaurants" extra in order; the parse fails if
        // the extra is missing.
        for (JsonElement app : JsonParser.parseString(screen.getIntent().getStringExtra("restaurants")).getAsJsonArray()) {
            ids.add(app.getAsJsonObject().get("appID").getAsString());
        }
        return ids;
    }
}
