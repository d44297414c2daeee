/*
 * Shows a splash screen while fifteen start-up loads run in parallel against App.getApi(), storing
 * their results in Repository, Settings, ColorManager, ParametersManager and LocalizationManager.
 * Each load that succeeds reports to doneRequest, a synchronized counter shared by the UI thread
 * and image-preload threads. When that counter reaches totalRequests, finishSplash runs on the UI
 * thread and routes in a fixed order: city choice, restaurant choice, authorization, welcome
 * screen, map, then the main screen. Meanwhile the background animates from the start-up primary
 * color to the current one. Cached splash images are shown at once and replaced when fresh ones
 * arrive.
 */
package ru.dalnedor.otf;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Statistics;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.City;
import ru.dalnedor.otf.core.model.CityApp;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.StockItem;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.model.request.GetCityByGeoRequest;
import ru.dalnedor.otf.core.model.request.UserRequest;
import ru.dalnedor.otf.core.model.response.AddressListResponse;
import ru.dalnedor.otf.core.model.response.AppColorResponse;
import ru.dalnedor.otf.core.model.response.CitiesResponse;
import ru.dalnedor.otf.core.model.response.GetControlSettingItemsResult;
import ru.dalnedor.otf.core.model.response.GetNavigationMenuItemsResult;
import ru.dalnedor.otf.core.model.response.LaunchScreenResponse;
import ru.dalnedor.otf.core.model.response.LocalizationStringsResponse;
import ru.dalnedor.otf.core.model.response.ModGroupListResult;
import ru.dalnedor.otf.core.model.response.ModItemListResult;
import ru.dalnedor.otf.core.model.response.PointsSelfDeliveryResult;
import ru.dalnedor.otf.core.model.response.PromoItemsResult;
import ru.dalnedor.otf.core.model.response.UserResponse;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.LocalizationManager;
import ru.dalnedor.otf.core.settings.ParametersManager;
import ru.dalnedor.otf.core.settings.Settings;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "OTF_Splash";
    /**
     * Intent extra read by checkRestaurantsList. When it is absent it defaults to true, so the
     * restaurant picker appears unless a caller passes false.
     */
    public static final String ARG_SHOW_RESTAURANTS = "showRestaurants";

    private ProgressBar progressBar;
    private ConstraintLayout layout;
    /**
     * Either ivSplash alone or the ivSplashTop/ivSplashBottom pair is visible at a time;
     * setSplashImages switches between them.
     */
    private ImageView ivSplash;
    private ImageView ivSplashTop;
    private ImageView ivSplashBottom;

    /**
     * Splash image addresses are read from Settings in initObjects and refreshed by getImages.
     * startMainActivity and startMapActivity also call isEmpty and endsWith on them to pick their
     * delay, so they are expected to be non-null.
     */
    String splash;
    String splashTop;
    String splashBottom;

    /**
     * Read once in onCreate and never updated afterwards, so it is the starting point of every
     * color animation setColors runs.
     */
    private int primaryColorOld;
    /**
     * Both lists are set only by a successful getCities response and stay null until then.
     * finishSplash reads them only after every load has been counted, which includes getCities.
     */
    private List<CityApp> restaurants;
    private List<City> cities;

    /**
     * Must equal the number of loader calls in loadData, which is fifteen. Each loader calls
     * doneRequest once on its success path; if a load is never counted, finishSplash never runs.
     */
    private int totalRequests = 15;
    /**
     * Touched by the UI thread and by the preload threads in getStocks and getMenuItems. Apart
     * from the reset in loadData, it changes only inside the synchronized doneRequest.
     */
    private int currentRequestsDone = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initObjects looks views up in the inflated layout, so it has to come after
        // setContentView.
        setContentView(R.layout.activity_splash);
        initObjects();

        // The same extras are later copied onto the next screen's intent by startWelcomeActivity,
        // startMainActivity and startMapActivity.
        if (getIntent().getBooleanExtra("opened_from_notification", false))
            Statistics.logNotificationOpened();

        // Read before loadData starts, so no color loaded in this run has been saved yet. The
        // animation therefore begins from the color the app had at start-up.
        primaryColorOld = ColorManager.getPrimaryColor(this);

        setColors();
        loadData();
        // Lets the window draw beyond the screen limits, so the splash can extend under the system
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * The views are looked up before setSplashImages runs, because that method changes their
     * visibility and loads images into them.
     */
    private void initObjects() {
        layout = findViewById(R.id.layout);
        progressBar = findViewById(R.id.progress_bar);
        ivSplash = findViewById(R.id.ivSplash);
        ivSplashTop = findViewById(R.id.ivSplashTop);
        ivSplashBottom = findViewById(R.id.ivSplashBottom);

        // Addresses cached by an earlier run let a splash appear immediately; getImages overwrites
        // them once the server answers.
        splash = Settings.getSplashImage(this);
        splashTop = Settings.getTopSplashImage(this);
        splashBottom = Settings.getBottomSplashImage(this);

        setSplashImages();
    }

    /**
     * Called in onCreate and again after getControlSettingItems saves new parameters, because the
     * dark progress bar flag comes from those parameters. Each call starts a new 1300 ms animation
     * from primaryColorOld to whatever primary color ColorManager holds at that moment.
     */
    private void setColors() {
        int primaryColor = ColorManager.getPrimaryColor(this);

        // Multiplying the spinner's drawable by black darkens its colors; the bar is made visible
        // only when this parameter is on.
        if (ParametersManager.isDarkProgressBarEnabled(this)) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(this, R.color.black),
                            PorterDuff.Mode.MULTIPLY);
        }

        // setSystemUiVisibility with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23 (M), so older
        // devices skip this step.
        if (!Utils.isColorDark(primaryColor) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Если цвет заголовков светлый, делает цвет индикаторов в статус-баре тёмным
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // The first frame matches the old color. For example, if the saved scheme was blue and the
        // new primary is red, the background blends from blue through intermediate ARGB values to
        // red over 1.3 seconds.
        layout.setBackgroundColor(primaryColorOld);
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), primaryColorOld,
                primaryColor);
        colorAnim.setDuration(1300);
        // Each frame applies the interpolated ARGB integer; ArgbEvaluator blends all four
        // channels, alpha included.
        colorAnim.addUpdateListener(animation -> layout
                .setBackgroundColor((Integer) colorAnim.getAnimatedValue()));
        colorAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        colorAnim.start();
    }

    /**
     * The top/bottom pair is used only when both addresses are non-empty and neither ends in
     * ".com". Otherwise the single fullscreen image is used if it is present. When all three are
     * empty, no view is changed and the layout keeps its defaults. Glide loads asynchronously, so
     * calling this again after getImages simply replaces the pictures.
     */
    final void setSplashImages() {
        if (!splashTop.isEmpty() && !splashBottom.isEmpty() &&
                !splashTop.endsWith(".com") && !splashBottom.endsWith(".com")) {
            ivSplash.setVisibility(View.GONE);
            ivSplashTop.setVisibility(View.VISIBLE);
            ivSplashBottom.setVisibility(View.VISIBLE);

            // The top image is cropped to fill its view, while the bottom one is scaled to fit
            // inside its view without cropping.
            Glide.with(this)
                    .load(splashTop)
                    .centerCrop()
                    .into(ivSplashTop);

            Glide.with(this)
                    .load(splashBottom)
                    .centerInside()
                    .into(ivSplashBottom);
        } else if (!splash.isEmpty()) {
            ivSplash.setVisibility(View.VISIBLE);
            ivSplashTop.setVisibility(View.GONE);
            ivSplashBottom.setVisibility(View.GONE);

            Glide.with(this)
                    .load(splash)
                    .centerCrop()
                    .into(ivSplash);
        }
    }

    /**
     * Runs once on the UI thread after all fifteen loads are counted. Each of the two checks
     * returns true when it has already started a picker screen, which ends routing here.
     */
    private void finishSplash() {
        if (checkCitiesList()) return;
        if (checkRestaurantsList()) return;

        // The authorization screen opens only when authorization or bonuses are on, the user has
        // not skipped it, and no user is saved. For example, with bonuses on, authorization off,
        // no saved user and no skip, AuthActivity opens.
        if ((ParametersManager.isAuthorizationEnabled(this) || ParametersManager.isBonusEnabled(this))
                && !Settings.isAuthSkipped(this) && (Settings.getUser(this) == null &&
                (ParametersManager.isAuthorizationEnabled(this) || ParametersManager.isBonusEnabled(this)))) {
            startAuthActivity();
        } else {
            // A non-empty welcome text from the localization load takes priority over the map. The
            // map needs the start-up flag plus at least one pickup point from getPickupPoints;
            // otherwise the main screen opens.
            if (!LocalizationManager.getWelcomeText(this).isEmpty())
                startWelcomeActivity();
            else if (ParametersManager.isShowMapOnAppStart(this) && Repository.getPointsSelfDelivery().size() > 0)
                startMapActivity();
            else
                startMainActivity();
        }
    }

    /**
     * Returns true only when it has opened the restaurant picker, which needs more than one
     * restaurant in the current city and the show-restaurants extra not set to false. With exactly
     * one restaurant, its app ID becomes the project ID and routing continues. With none, or a
     * null list, nothing changes.
     */
    private boolean checkRestaurantsList() {
        if (getRestaurantsInCurrentCity() != null) {
            if (getRestaurantsInCurrentCity().size() > 1 &&
                    getIntent().getBooleanExtra(ARG_SHOW_RESTAURANTS, true)) {
                startRestaurantsActivity();
                return true;
            } else if (getRestaurantsInCurrentCity().size() == 1)
                Settings.setProjectID((getRestaurantsInCurrentCity().get(0)).getAppID(), SplashActivity.this);
        }

        return false;
    }

    /**
     * This check matters only with two or more cities. A saved ID of -1 means no city has been
     * chosen, and an ID missing from the fresh list also opens the picker. A match rewrites the
     * stored ID and name from the fresh list, so the saved name follows the server's current name.
     * With null, zero or one city, the stored choice is left untouched.
     */
    private boolean checkCitiesList() {
        int cityID;
        if (cities != null && cities.size() > 1) {
            cityID = Settings.getCityID(this);

            if (cityID == -1) {
                startCitiesActivity();
                return true;
            }

            for (City city : cities)
                if (city.getCityID() == cityID) {
                    Settings.setCityID(city.getCityID(), this);
                    Settings.setCityName(city.getName(), this);
                    return false;
                }

            startCitiesActivity();
            return true;
        }

        return false;
    }

    /**
     * With a saved ID of -1, or an ID not found in cities, this returns the flat list of all
     * restaurants. Otherwise it returns the matching city's own app list, which can be null
     * because getCities allows null lists. The stream branch on API 24 (N) and later performs the
     * same search as the loop below it. Both branches need cities to be non-null.
     */
    private List<CityApp> getRestaurantsInCurrentCity() {
        List<CityApp> rests = new ArrayList<>();

        if (Settings.getCityID(this) == -1)
            rests = restaurants;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Optional<City> currentCity = cities.stream().filter(x -> x.getCityID() == Settings.getCityID(SplashActivity.this)).findFirst();
            if (currentCity.isPresent())
                rests = currentCity.get().getCityApps();
            else
                rests = restaurants;
        } else {
            boolean found = false;
            for (City c : cities)
                if (c.getCityID() == Settings.getCityID(SplashActivity.this)) {
                    rests = c.getCityApps();
                    found = true;
                    break;
                }

            if (!found)
                rests = restaurants;
        }
        return rests;
    }

    /**
     * The current city's restaurants are recomputed here and passed to the picker as a Gson JSON
     * string under the "restaurants" extra.
     */
    private void startRestaurantsActivity() {
        Intent intent = new Intent(this, RestaurantActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("restaurants", new Gson().toJson(getRestaurantsInCurrentCity()));
        startActivity(intent);
    }

    /**
     * The whole city list is passed to the picker as a Gson JSON string under the "cities" extra.
     */
    private void startCitiesActivity() {
        Intent intent = new Intent(this, CityActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("cities", new Gson().toJson(cities));
        startActivity(intent);
    }

    private void startAuthActivity() {
        Intent intent = new Intent(this, AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * This screen's extras, such as opened_from_notification, are copied onto the welcome screen's
     * intent.
     */
    private void startWelcomeActivity() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The Handler has no looper argument, so it binds to the calling thread; here that is the UI
     * thread, because finishSplash runs there.
     */
    private void startMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // The screen switch waits 3000 ms when a splash address is set, leaving the image on
        // screen. For example, if both splash and splashTop are empty, the delay is 0 ms; if
        // splash is "a.png", the delay is 3000 ms. An empty string never ends in ".com", so any
        // set address paired with an empty one also gives 3000 ms.
        new Handler().postDelayed(() -> startActivity(intent),
                (!splash.isEmpty() || !splashTop.isEmpty()) &&
                        (!splash.endsWith(".com") || !splashTop.endsWith(".com")) ? 3000 : 0);
    }

    /**
     * Uses the same extras copying and the same 3000 ms or 0 ms delay rule as startMainActivity.
     */
    private void startMapActivity() {
        Intent intent = new Intent(SplashActivity.this, MapActivity.class);
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        new Handler().postDelayed(() -> startActivity(intent),
                (!splash.isEmpty() || !splashTop.isEmpty()) &&
                        (!splash.endsWith(".com") || !splashTop.endsWith(".com")) ? 3000 : 0);
    }

    /**
     * Starts all fifteen loads at once, and their callbacks can finish in any order. The counter
     * is reset first, so a repeated call counts from zero.
     */
    private void loadData() {
        currentRequestsDone = 0;
        // The saved user may be null. It is shared by the two user loads, and each of them counts
        // itself done immediately when there is no user.
        User user = Settings.getUser(this);

        getColors();
        getImages();
        getUserInformation(user);
        getUserAddressList(user);
        getStocks();
        getMenuItems();
        getControlSettingItems();
        getConstructorItems();
        getDrawerMenuItems();
        getPromoItems();
        getModsList();
        getModGroupsList();
        getCities();
        getPickupPoints();
        getLocalizationsStrings();
    }

    /**
     * Stocks are stored first. Every stock image is then queued for preloading into Glide's cache
     * on a new thread, and this request is counted from that thread once the loop ends.
     */
    private void getStocks() {
        Log.d(TAG, "Получение акций");
        App.getApi().getStockItems(new PostParams())
                .enqueue(new Callback<ListResult<StockItem>>() {
                    @Override
                    public void onResponse(Call<ListResult<StockItem>> call,
                                           Response<ListResult<StockItem>> response) {
                        Log.d(TAG, "Акции получены");
                        // Every loader is gated by checkResponseSuccess in this way; only when it
                        // returns true is the result stored and the request counted toward
                        // totalRequests.
                        if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                            Repository.setStocks(response.body().getItems());
                            new Thread(() -> {
                                for (StockItem item : Repository.getStocks())
                                    Glide.with(SplashActivity.this)
                                            .load(item.getImgUrl()).preload();

                                doneRequest();
                            }).start();
                        }
                    }

                    @Override
                    public void onFailure(Call<ListResult<StockItem>> call, Throwable t) {
                        // On a failed call, every loader shows a closing error dialog instead of
                        // counting, so finishSplash is not reached.
                        t.printStackTrace();
                        MessageManager.showCloseErrorDialog(SplashActivity.this, t);
                    }
                });
    }

    private void getMenuItems() {
        Log.d(TAG, "Получение каталога товаров");
        App.getApi().getMenuItems(new PostParams())
                .enqueue(new Callback<ListResult<Category>>() {
                    @Override
                    public void onResponse(Call<ListResult<Category>> call,
                                           Response<ListResult<Category>> response) {
                        Log.d(TAG, "Каталог товаров получен");
                        if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                            Repository.setMenuItems((response.body().getItems()));
                            new Thread(() -> {
                                List<ProductItem> products = Repository.getAllProducts();

                                // At most the first five product images are preloaded. For
                                // example, 3 products preload all 3, while 12 products preload
                                // only 5.
                                for (int i = 0; i < Math.min(products.size(), 5); i++)
                                    Glide.with(SplashActivity.this)
                                            .load(products.get(i).getImgUrl()).preload();

                                doneRequest();
                            }).start();
                        }
                    }

                    @Override
                    public void onFailure(Call<ListResult<Category>> call, Throwable t) {
                        t.printStackTrace();
                        MessageManager.showCloseErrorDialog(SplashActivity.this, t);
                    }
                });
    }

    /**
     * Besides saving parameters, this load decides whether to detect the city by location. It is
     * counted here, or later by getGeolocation or onRequestPermissionsResult, depending on which
     * path is taken.
     */
    private void getControlSettingItems() {
        Log.d(TAG, "Получение параметров");
        App.getApi().getControlSettingItems(new PostParams())
                .enqueue(new Callback<GetControlSettingItemsResult>() {
                    @Override
                    public void onResponse(Call<GetControlSettingItemsResult> call,
                                           Response<GetControlSettingItemsResult> response) {
                        Log.d(TAG, "Параметры получены");
                        if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                            ParametersManager.saveParameters(SplashActivity.this, response.body());
                            // Re-applied because the dark progress bar flag has just been saved,
                            // and the primary color may have changed since onCreate.
                            setColors();
                            // Geolocation is attempted only when no city is chosen yet (ID -1) and
                            // the parameters enable it; otherwise the request is counted
                            // immediately.
                            if (Settings.getCityID(SplashActivity.this) == -1 &&
                                    ParametersManager.isCityByGeoEnabled(SplashActivity.this)) {
                                // Above API 23, without the coarse permission, a runtime request
                                // is made and counting waits for onRequestPermissionsResult.
                                // Otherwise getGeolocation runs directly and re-checks the
                                // permission itself.
                                if (ActivityCompat.checkSelfPermission(SplashActivity.this,
                                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                        && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                    ActivityCompat.requestPermissions(SplashActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                                            , REQUEST_PERMISSION_COARSE_LOCATION_CODE);
                                } else
                                    getGeolocation();
                            } else
                                doneRequest();
                        }
                    }

                    @Override
                    public void onFailure(Call<GetControlSettingItemsResult> call, Throwable t) {
                        t.printStackTrace();
                        MessageManager.showCloseErrorDialog(SplashActivity.this, t);
                    }
                });
    }

    /**
     * The constructor list is stored as received, and no images are preloaded for it.
     */
    private void getConstructorItems() {
        Log.d(TAG, "Получение конструкторов");
        App.getApi().getConstructorItems(new PostParams())
                .enqueue(new Callback<ListResult<ConstructorItem>>() {
                    @Override
                    public void onResponse(Call<ListResult<ConstructorItem>> call,
                                           Response<ListResult<ConstructorItem>> response) {
                        Log.d(TAG, "Конструкторы получены");
                        if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                            Repository.setConstructorsList(response.body().getItems());
                            doneRequest();
                        }
                    }

                    @Override
                    public void onFailure(Call<ListResult<ConstructorItem>> call, Throwable t) {
                        t.printStackTrace();
                        MessageManager.showCloseErrorDialog(SplashActivity.this, t);
                    }
                });
    }

    private void getDrawerMenuItems() {
        Log.d(TAG, "Получение пунктов меню");
        App.getApi().getNavigationMenuItems(new PostParams())
                .enqueue(new Callback<GetNavigationMenuItemsResult>() {
                    @Override
                    public void onResponse(Call<GetNavigationMenuItemsResult> call,
                                           Response<GetNavigationMenuItemsResult> response) {
                        Log.d(TAG, "Пункты меню получены");
                        if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                            Repository.setmNavigationMenuItemsCurrentProject(
                                    response.body().getMenuItemsList());
                            doneRequest();
                        }
                    }

                    @Override
                    public void onFailure(Call<GetNavigationMenuItemsResult> call, Throwable t) {
                        t.printStackTrace();
                        MessageManager.showCloseErrorDialog(SplashActivity.this, t);
                    }
                });
    }

    /**
     * The top/bottom pair is preferred when both of its addresses are non-empty. Only when the
     * pair is incomplete is a non-empty fullscreen address saved. The fields are reread from
     * Settings after saving, then setSplashImages swaps the pictures. With all three empty,
     * nothing is saved and the cached images stay.
     */
    private void getImages() {
        Log.d(TAG, "Получение сплэшей");
        App.getApi().getLaunchScreenImage(new PostParams())
                .enqueue(new Callback<LaunchScreenResponse>() {
                    @Override
                    public void onResponse(Call<LaunchScreenResponse> call,
                                           Response<LaunchScreenResponse> response) {
                        Log.d(TAG, "Сплэши получены");
                        if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                            if (!response.body().getFirstImg().isEmpty() &&
                                    !response.body().getSecondImg().isEmpty()) {
                                Settings.setTopSplashImage(
                                        response.body().getFirstImg(), SplashActivity.this);
                                Settings.setBottomSplashImage(
                                        response.body().getSecondImg(), SplashActivity.this);

                                splashTop = Settings.getTopSplashImage(SplashActivity.this);
                                splashBottom = Settings.getBottomSplashImage(SplashActivity.this);
                            } else if (!response.body().getFullscreenImg().isEmpty()) {
                                Settings.setSplashImage(
                                        response.body().getFullscreenImg(), SplashActivity.this);
                                splash = Settings.getSplashImage(SplashActivity.this);
                            }
                            setSplashImages();

                            doneRequest();
                        }
                    }

                    @Override
                    public void onFailure(Call<LaunchScreenResponse> call, Throwable t) {
                        t.printStackTrace();
                        MessageManager.showCloseErrorDialog(SplashActivity.this, t);
                    }
                });
    }

    /**
     * Saves the scheme only; a running background animation keeps its target until the next
     * setColors call picks up the new primary color.
     */
    private void getColors() {
        Log.d(TAG, "Получение цветовой схемы");
        App.getApi().getAppColor(new PostParams()).enqueue(new Callback<AppColorResponse>() {
            @Override
            public void onResponse(Call<AppColorResponse> call, Response<AppColorResponse> response) {
                Log.d(TAG, "Цветовая схема получена");
                if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                    ColorManager.saveColors(SplashActivity.this, response.body().getColorScheme());
                    doneRequest();
                }
            }

            @Override
            public void onFailure(Call<AppColorResponse> call, Throwable t) {
                t.printStackTrace();
                MessageManager.showCloseErrorDialog(SplashActivity.this, t);
            }
        });
    }

    // Когда все запросы выполнены, завершает загрузку на UI-потоке (вызывается и из потоков предзагрузки картинок)
    final synchronized void doneRequest() {
        // For example, with totalRequests at 15, the fourteenth call only increments the counter.
        // The fifteenth call posts finishSplash to the UI thread, and that happens once.
        currentRequestsDone++;

        if (currentRequestsDone == totalRequests)
            runOnUiThread(() -> {
                // Set on the UI thread just before finishSplash picks and starts the next screen.
                Repository.isLoaded = true;
                finishSplash();
            });
    }

    /**
     * Requires authorization to be enabled and a user to be saved; in either missing case the
     * request is counted without a network call.
     */
    private void getUserInformation(User user) {
        if (!ParametersManager.isAuthorizationEnabled(this)) {
            doneRequest();
            return;
        }

        if (user == null) {
            doneRequest();
            return;
        }

        Log.d(TAG, "Получение информации о пользователе");
        // The phone is sent without its plus sign; for example, "+7123" becomes "7123".
        App.getApi()
                .getUserInformation(new UserRequest(user.getPhone().replace("+", "") ))
                .enqueue(new Callback<UserResponse>() {
                    @Override
                    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                        Log.d(TAG, "Информация о пользователе получена");
                        // A body whose error description equals the server's not-found text clears
                        // the saved user and counts the request. This test runs before
                        // checkResponseSuccess, so that answer takes its own path.
                        if (response.body() != null &&
                                response.body().errDescription.equals("Клиент не найден")) {
                            Settings.setUser(null, SplashActivity.this);

                            doneRequest();

                            return;
                        }

                        if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                            // Name, sex and email are copied only when present, and the birthday
                            // only when non-zero, so saved values survive otherwise. Bonuses and
                            // the email notification flag are always overwritten.
                            if (response.body().getName() != null)
                                user.setName(response.body().getName());
                            if (response.body().getBirthDay() != 0)
                                user.setBirthDay(response.body().getBirthDay());
                            if (response.body().getSex() != null)
                                user.setSex(response.body().getSex());
                            if (response.body().getEmail() != null)
                                user.setEmail(response.body().getEmail());
                            user.setBonuses(response.body().getBonuses());
                            user.setEmailNotificationsEnabled(response.body().isNotificationEmail());

                            // The merged user is persisted before counting, so finishSplash's
                            // saved-user test already sees the update.
                            Settings.setUser(user, SplashActivity.this);
                            doneRequest();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserResponse> call, Throwable t) {
                        Log.e(TAG, "Ошибка при выполнении запроса " +
                                call.request().url() + ": " + t.getMessage());
                        t.printStackTrace();
                        MessageManager.showCloseErrorDialog(SplashActivity.this, t);
                    }
                });
    }

    /**
     * Skipped only when both authorization and bonuses are off, whereas getUserInformation
     * requires authorization itself. A missing user is also counted immediately.
     */
    private void getUserAddressList(User user) {
        if (!ParametersManager.isAuthorizationEnabled(this) && !ParametersManager.isBonusEnabled(this)) {
            doneRequest();
            return;
        }

        if (user == null) {
            doneRequest();
            return;
        }

        Log.d(TAG, "Получение адресов пользователя");
        App.getApi()
                .getDeliveryAddress(new UserRequest(user.getPhone().replace("+", "") ))
                .enqueue(new Callback<AddressListResponse>() {
                    @Override
                    public void onResponse(Call<AddressListResponse> call,
                                           Response<AddressListResponse> response) {
                        Log.d(TAG, "Адреса пользователя получены");
                        if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                            // The address list is kept in Settings rather than Repository.
                            Settings.setAddressList(SplashActivity.this,
                                    response.body().getAddressList());
                            doneRequest();
                        }
                    }

                    @Override
                    public void onFailure(Call<AddressListResponse> call, Throwable t) {
                        Log.e(TAG, "Ошибка при выполнении запроса " +
                                call.request().url() + ": " + t.getMessage());
                        t.printStackTrace();
                        MessageManager.showCloseErrorDialog(SplashActivity.this, t);
                    }
                });
    }

    /**
     * Promo items go to Repository; like the other plain loaders, this request counts once on
     * success.
     */
    private void getPromoItems() {
        Log.d(TAG, "Получение товаров с промо-кодами");
        App.getApi().getPromoItems(new PostParams()).enqueue(new Callback<PromoItemsResult>() {
            @Override
            public void onResponse(Call<PromoItemsResult> call, Response<PromoItemsResult> response) {
                Log.d(TAG, "Товары с промо-кодами получены");
                if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                    Repository.setPromoItemsList(response.body().getProductItemList());
                    doneRequest();
                }
            }

            @Override
            public void onFailure(Call<PromoItemsResult> call, Throwable t) {
                Log.e(TAG, "Ошибка при выполнении запроса " +
                        call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                MessageManager.showCloseErrorDialog(SplashActivity.this, t);
            }
        });
    }

    /**
     * Modifier groups and modifiers (getModsList) are two separate requests, each counting as one
     * of the fifteen.
     */
    public void getModGroupsList() {
        Log.d(TAG, "Получение групп модификаторов");
        App.getApi().getModGroupsList(new PostParams()).enqueue(new Callback<ModGroupListResult>() {
            @Override
            public void onResponse(Call<ModGroupListResult> call, Response<ModGroupListResult> response) {
                Log.d(TAG, "Группы модификаторов получены");
                if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                    Repository.setModGroupList(response.body().getModGroupItemList());
                    doneRequest();
                }
            }

            @Override
            public void onFailure(Call<ModGroupListResult> call, Throwable t) {
                Log.e(TAG, "Ошибка при выполнении запроса " +
                        call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                MessageManager.showCloseErrorDialog(SplashActivity.this, t);
            }
        });
    }

    public void getModsList() {
        Log.d(TAG, "Получение модификаторов");
        App.getApi().getModList(new PostParams()).enqueue(new Callback<ModItemListResult>() {
            @Override
            public void onResponse(Call<ModItemListResult> call, Response<ModItemListResult> response) {
                Log.d(TAG, "Модификаторы получены");
                if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                    Repository.setModsList(response.body().getMods());
                    doneRequest();
                }
            }

            @Override
            public void onFailure(Call<ModItemListResult> call, Throwable t) {
                Log.e(TAG, "Ошибка при выполнении запроса " +
                        call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                MessageManager.showCloseErrorDialog(SplashActivity.this, t);
            }
        });
    }

    private void getCities() {
        Log.d(TAG, "Получение списка городов");
        App.getApi().getCityList(new PostParams()).enqueue(new Callback<CitiesResponse>() {
            @Override
            public void onResponse(Call<CitiesResponse> call, Response<CitiesResponse> response) {
                Log.d(TAG, "Список городов получен");
                if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                    cities = response.body().getCities();
                    restaurants = new ArrayList<>();

                    // Every city's app list is flattened into one list, skipping null lists. For
                    // example, cities with 2, null and 3 apps give 5 restaurants.
                    for (City city : cities)
                        if (city.getCityApps() != null)
                            restaurants.addAll(city.getCityApps());

                    doneRequest();
                }
            }

            @Override
            public void onFailure(Call<CitiesResponse> call, Throwable t) {
                Log.e(TAG, "Ошибка при выполнении запроса " +
                        call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                MessageManager.showCloseErrorDialog(SplashActivity.this, t);
            }
        });
    }

    /**
     * The stored pickup points decide in finishSplash whether the map can open; an empty list
     * rules it out.
     */
    private void getPickupPoints() {
        App.getApi().getPointSelfDelivery(new PostParams()).enqueue(new Callback<PointsSelfDeliveryResult>() {
            @Override
            public void onResponse(Call<PointsSelfDeliveryResult> call, Response<PointsSelfDeliveryResult> response) {
                Log.d(TAG, "Получены точки самовывоза");
                if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                    Repository.setPointsSelfDelivery(response.body().getPointsSelfDelivery());
                    doneRequest();
                }
            }

            @Override
            public void onFailure(Call<PointsSelfDeliveryResult> call, Throwable t) {
                Log.e(TAG, "Ошибка при выполнении запроса " +
                        call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                MessageManager.showCloseErrorDialog(SplashActivity.this, t);
            }
        });
    }

    /**
     * The saved localization supplies the welcome text that finishSplash checks before the map and
     * main screens.
     */
    private void getLocalizationsStrings() {
        Log.d(TAG, "Получение локализации");
        App.getApi().getLocalizationStrings(new PostParams()).enqueue(new Callback<LocalizationStringsResponse>() {
            @Override
            public void onResponse(Call<LocalizationStringsResponse> call, Response<LocalizationStringsResponse> response) {
                Log.d(TAG, "Локализация получена");
                if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                    LocalizationManager.saveLocalization(SplashActivity.this, response.body());
                    doneRequest();
                }
            }

            @Override
            public void onFailure(Call<LocalizationStringsResponse> call, Throwable t) {
                Log.e(TAG, "Ошибка при выполнении запроса " +
                        call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                MessageManager.showCloseErrorDialog(SplashActivity.this, t);
            }
        });
    }


    /**
     * Without the coarse permission, or without an enabled provider, the request is counted at
     * once. Otherwise a single fix is awaited: a fix leads to a city lookup that counts on
     * success, and no fix within 10 seconds lets the timeout count instead.
     */
    private void getGeolocation() {
        if (ActivityCompat.checkSelfPermission(SplashActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Asks for coarse accuracy at low power; with true as its second argument,
            // getBestProvider considers only enabled providers and returns null if none fits.
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            String provider = locationManager.getBestProvider(criteria, true);
            if (provider == null) { // геолокация на устройстве выключена
                doneRequest();
                return;
            }
            // Bound to the calling thread's looper; clearing its callbacks when a fix arrives
            // cancels the timeout posted below.
            Handler timeout = new Handler();
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // The timeout is cancelled first, so it cannot count this request a second
                    // time.
                    timeout.removeCallbacksAndMessages(null);
                    App.getApi()
                            .getCityByGeo(new GetCityByGeoRequest(String.valueOf(location.getLatitude()),
                                    String.valueOf(location.getLongitude())))
                            .enqueue(new Callback<CitiesResponse>() {
                                @Override
                                public void onResponse(Call<CitiesResponse> call, Response<CitiesResponse> response) {
                                    if (Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                                        // Only the first returned city is used. An empty or null
                                        // list, or a disabled city, leaves the ID at -1, so with
                                        // more than one city finishSplash opens the picker.
                                        City city = response.body().getCities() != null && response.body().getCities().size() > 0 ? response.body().getCities().get(0) : null;
                                        if (city != null && !city.isDisabled()) {
                                            Settings.setCityID(city.getCityID(), SplashActivity.this);
                                            Settings.setCityName(city.getName(), SplashActivity.this);
                                            doneRequest();
                                        } else
                                            doneRequest();
                                    }
                                }

                                @Override
                                public void onFailure(Call<CitiesResponse> call, Throwable t) {
                                    Log.e(TAG, "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
                                    t.printStackTrace();
                                    MessageManager.showCloseErrorDialog(SplashActivity.this, t);
                                }
                            });
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // A null looper delivers the fix on the calling thread's looper, the same one the
            // timeout Handler uses.
            locationManager.requestSingleUpdate(provider, listener, null);
            // координаты не пришли: город не ждём, выбор города покажет finishSplash
            timeout.postDelayed(() -> {
                // Removing the listener keeps a fix that arrives late from triggering a second
                // lookup and count.
                locationManager.removeUpdates(listener);
                doneRequest();
            }, 10000);
        } else
            doneRequest();
    }

    /**
     * The code 1 links the request made in getControlSettingItems to the check in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_COARSE_LOCATION_CODE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's location request is handled. A grant leads to getGeolocation, which
        // does its own counting; a denial or an empty grantResults (a cancelled dialog) counts
        // now.
        if (requestCode == REQUEST_PERMISSION_COARSE_LOCATION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                getGeolocation();
            else
                doneRequest();
        }
    }
}
