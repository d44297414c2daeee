/*
 * Runs the main screen: a bottom navigation bar swaps catalog, basket, profile and about fragments
 * into one container, and the activity drives the server recalculation of the basket held by App.
 * One basket fragment instance lives as long as the activity, while the other tabs are rebuilt on
 * each switch. updateBasket sends the basket and merges the reply into it, then showBasket
 * refreshes the badge, the catalog's basket widget and the basket fragment. Notification extras in
 * the starting intent reach only the first catalog fragment, and action type 5 loads orders first.
 * Results of screens opened from fragments arrive in onActivityResult and can start a
 * recalculation.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Basket;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.CustomDrawerItem;
import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.model.response.BasketResponse;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.fragment.AboutFragment;
import ru.dalnedor.otf.fragment.AboutWebViewFragment;
import ru.dalnedor.otf.fragment.BasketFragment;
import ru.dalnedor.otf.fragment.CatalogFragment;
import ru.dalnedor.otf.fragment.ProfileFragment;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "OTF_MainActivity";

    /** Результат ConstructorActivity "открыть корзину" */
    public static final int RESULT_OPEN_BASKET = 2;

    private BottomNavigationView bottomNavigationView;
    private BasketFragment basketFragment;
    /**
     * Holds the latest recalculation request so a new updateBasket call can cancel it; only the
     * newest reply then updates the basket.
     */
    private Call<BasketResponse> basketCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNavigationView = findViewById(R.id.bottomNavigationView);

        // Must follow the findViewById above, since it tints the bottom navigation view.
        setColors();

        // фрагмент корзины один на всё время экрана: он помнит выбор доставки / самовывоза
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // After recreation the fragment manager restores the fragment that was in the container,
        // so a restored basket fragment is adopted here instead of making a second instance the
        // container does not show.
        basketFragment = current instanceof BasketFragment ? (BasketFragment) current : new BasketFragment();

        // Returning true marks the tapped item as selected.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            showFragment(item.getItemId());
            return true;
        });
        // With a reselect listener set, a second tap on the current tab does not reach the select
        // listener, so the shown fragment is not rebuilt.
        bottomNavigationView.setOnItemReselectedListener(item -> {
        });

        // Only on a fresh start; after recreation the fragment manager has already restored the
        // container's fragment.
        if (savedInstanceState == null) {
            // Action type 5 takes the order-loading path before the catalog appears; any other
            // value, or no extra (read as 0), opens the catalog at once.
            if (getIntent().getIntExtra("action_type", 0) == 5) {
                loadOrdersForReview();
            } else {
                showFragment(R.id.navigation_catalog);
            }
        }

        // Runs on every creation, recreation included, so the badge matches the App basket count.
        updateBasketBadge();
    }

    private void setColors() {
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));

        // ColorStateList takes the first matching state set, so the checked set must come before
        // the empty set, which matches every state; checked items get the accent color, the rest
        // the tab color.
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{ColorManager.getAccentColor(this), ColorManager.getTabColor(this)});
        bottomNavigationView.setBackgroundColor(ColorManager.getTabBarColor(this));
        bottomNavigationView.setItemIconTintList(colors);
        bottomNavigationView.setItemTextColor(colors);
    }

    /**
     * Maps a menu item id to a fragment: any id not matched, the catalog's included, yields a new
     * catalog fragment, and only the basket tab reuses an instance.
     */
    private void showFragment(int itemId) {
        Fragment fragment;
        if (itemId == R.id.navigation_basket) {
            fragment = basketFragment;
        } else if (itemId == R.id.navigation_profile) {
            fragment = new ProfileFragment();
        } else if (itemId == R.id.navigation_about) {
            // The web view variant is chosen when the current project's menu has an
            // aboutUsViewController item.
            fragment = hasAboutPage() ? new AboutWebViewFragment() : new AboutFragment();
        } else {
            fragment = createCatalogFragment();
        }
        // commitAllowingStateLoss: ответ загрузки заказов для отзыва может прийти, когда приложение уже свёрнуто
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    // действие из push-уведомления (его передаёт сплеш) получает только первый каталог
    private CatalogFragment createCatalogFragment() {
        CatalogFragment fragment = new CatalogFragment();
        // Copies action_type and action_id into the fragment's arguments, a missing action_id
        // being read as 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("action_type")) {
            Bundle args = new Bundle();
            args.putInt("action_type", extras.getInt("action_type", 0));
            args.putInt("action_id", extras.getInt("action_id", 0));
            fragment.setArguments(args);
            // Removing both keys makes the action one-shot: later catalog tabs find no action_type
            // and get no arguments. It also means loadOrdersForReview must read action_id before
            // it calls showFragment.
            getIntent().removeExtra("action_type");
            getIntent().removeExtra("action_id");
        }
        return fragment;
    }

    // отзыв из push-уведомления: заказы загружает только их список, поэтому каталог ищет заказ после загрузки
    private void loadOrdersForReview() {
        // With no signed-in user no orders can be requested, and an order already in Repository
        // needs no loading, so both cases open the catalog directly.
        User user = Settings.getUser(this);
        if (user == null || Repository.getOrderById(getIntent().getIntExtra("action_id", 0)) != null) {
            showFragment(R.id.navigation_catalog);
            return;
        }
        PostParams params = new PostParams();
        params.put("user_phone", user.getPhoneWithoutPlus());
        // Success and failure both end in showFragment, so the container always gets the catalog;
        // a non-success reply leaves the Repository orders unchanged.
        App.getApi().getOrders(params).enqueue(new Callback<ListResult<OrderInfo>>() {
            @Override
            public void onResponse(Call<ListResult<OrderInfo>> call, Response<ListResult<OrderInfo>> response) {
                if (Utils.checkResponseSuccess(MainActivity.this, response)) {
                    Repository.setOrders(response.body().getItems());
                }
                showFragment(R.id.navigation_catalog);
            }

            @Override
            public void onFailure(Call<ListResult<OrderInfo>> call, Throwable t) {
                Log.e(TAG, "Ошибка загрузки заказов", t);
                showFragment(R.id.navigation_catalog);
            }
        });
    }

    /**
     * Scans the current project's menu items and returns true at the first one whose controller
     * name matches; an empty list gives false.
     */
    private boolean hasAboutPage() {
        for (CustomDrawerItem item : Repository.getmNavigationMenuItemsCurrentProject()) {
            if ("aboutUsViewController".equals(item.getNameController())) {
                return true;
            }
        }
        return false;
    }

    public void goToBasket() {
        // Selecting in code calls the same select listener as a tap, so the swap goes through
        // showFragment.
        bottomNavigationView.setSelectedItemId(R.id.navigation_basket);
    }

    public void goToCatalog() {
        bottomNavigationView.setSelectedItemId(R.id.navigation_catalog);
    }

    /**
     * getOrCreateBadge reuses the existing badge; colors are reapplied on each call and the badge
     * hides at zero: 3 items show "3", 0 items hide it.
     */
    public void updateBasketBadge() {
        int count = App.getBasket().getCountItems();
        BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(R.id.navigation_basket);
        badge.setBackgroundColor(ColorManager.getAccentColor(this));
        badge.setBadgeTextColor(ColorManager.getAccentTextColor(this));
        badge.setNumber(count);
        badge.setVisible(count > 0);
    }

    /** Пересчитать корзину на сервере и показать ответ (значок, виджет каталога, экран корзины) */
    public void updateBasket() {
        // A cancelled call reaches onFailure, which returns early on isCanceled, so after two
        // quick changes only the second reply is applied.
        if (basketCall != null) {
            basketCall.cancel();
        }
        basketCall = App.getApi().updateBasket(App.getBasket().getBasketObject());
        basketCall.enqueue(new Callback<BasketResponse>() {
            @Override
            public void onResponse(Call<BasketResponse> call, Response<BasketResponse> response) {
                Basket basket = App.getBasket();
                if (!Utils.checkResponseSuccess(MainActivity.this, response)) {
                    // сервер отказал (например, неверный промокод): не принятый промокод убираем
                    if (!basket.isApplyPromoCode()) {
                        basket.setPromoCode("");
                    }
                    showBasket(null);
                    return;
                }
                BasketResponse body = response.body();

                // The reply replaces item lines, additional products, accessories and the three
                // totals in the shared basket; additional products feed both the update and the
                // supply list.
                basket.updateProducts(body.getProducts());
                basket.updateAdditionalProducts(body.getAdditionalProducts());
                basket.setSupplyAdditionalProductsList(body.getAdditionalProducts());
                basket.updateAccessories(body.getAccessoryItems());
                basket.setTotalPrice(body.getTotalPrice());
                basket.setTotalItemsCost(body.getNoDeliveryPrice());
                basket.setDeliverySum(body.getDeliveryPrice());

                // A code entered but not yet applied is settled here: an error description clears
                // it and shows the error, no error marks it applied; an already applied code is
                // left untouched.
                if (!basket.getPromoCode().isEmpty() && !basket.isApplyPromoCode()) {
                    if (body.errDescription != null && !body.errDescription.isEmpty()) {
                        basket.setPromoCode("");
                        MessageManager.showErrorDialog(MainActivity.this, body.errDescription);
                    } else {
                        basket.setApplyPromoCode(true);
                    }
                }
                showBasket(body);
            }

            @Override
            public void onFailure(Call<BasketResponse> call, Throwable t) {
                // A call is cancelled only by a newer updateBasket, so no error is shown for it.
                if (call.isCanceled()) return;
                Log.e(TAG, "Ошибка пересчёта корзины", t);
                MessageManager.showErrorDialog(MainActivity.this, t);
                showBasket(null);
            }
        });
    }

    // response == null: ответа нет, показываем то, что есть в корзине
    private void showBasket(@Nullable BasketResponse response) {
        // The basket fragment always gets the reply, shown or not, because the same instance is
        // reused when the basket tab opens.
        updateBasketBadge();
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // getView() is null before the catalog creates its view or after it is destroyed, so the
        // widget is updated only when it exists.
        if (current instanceof CatalogFragment && current.getView() != null) {
            ((CatalogFragment) current).updateBasketWidget();
        }
        basketFragment.updateBasket(response);
    }

    /*
     * Фрагменты запускают экраны через startActivityForResult; во fragment 1.3.6 запуск идёт через
     * ActivityResultRegistry активности, и результат приходит сюда с кодом запроса реестра (не 1).
     * super передаёт его фрагменту; у CatalogFragment обработчика нет, поэтому результат экранов
     * товара / конструктора разбираем здесь: каталог в это время остаётся текущим фрагментом.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // Any result while the catalog is current recalculates, cancelled ones included;
        // RESULT_OPEN_BASKET first switches tabs so the reply also lands on the visible basket.
        if (current instanceof CatalogFragment) {
            if (resultCode == RESULT_OPEN_BASKET) {
                goToBasket();
            }
            updateBasket();
        } else if (resultCode == ProfileFragment.RESULT_OPEN_BASKET) {
            // повтор заказа из истории: товары добавлены в корзину, её нужно пересчитать
            updateBasket();
        }
    }
}
