/*
 * Shows the confirmation screen for a just-placed order, reading everything from the shared
 * App.lastOrder. onCreate binds views, applies theme colors and fills in the order number, total
 * and product list. Only on a fresh start (no saved state) does it charge off bonuses and start
 * the order timer service, while the basket is cleared on every creation. chargeOffBonuses and
 * updateBalance chain two asynchronous API calls so the stored user's bonus balance is refreshed
 * after the charge. App.lastOrder is dropped only when the activity is really finishing, and
 * leaving always restarts MainActivity as a fresh task.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Statistics;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.OrdersProductsAdapter;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.ProductItemSimple;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.model.request.UserRequest;
import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.core.model.response.UserResponse;
import ru.dalnedor.otf.core.service.TimerService;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.LocalizationManager;
import ru.dalnedor.otf.core.settings.ParametersManager;
import ru.dalnedor.otf.core.settings.Settings;

public class OrderDoneActivity extends LifecycleControlActivity {

    private Toolbar toolbar;
    private TextView tvOrderNumber;
    private TextView tvSubtitle;
    private TextView tvTotalPrice;
    private ButtonOTF btnCatalog;
    private RecyclerView rvProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_done);

        toolbar = findViewById(R.id.toolbar);
        tvOrderNumber = findViewById(R.id.tvOrderNumber);
        tvSubtitle = findViewById(R.id.tvSubtitle);
        tvTotalPrice = findViewById(R.id.tvTotalPrice);
        btnCatalog = findViewById(R.id.btnCatalog);
        rvProducts = findViewById(R.id.rvProducts);
        // RecyclerView lays out no items until it has a LayoutManager; this one gives a vertical
        // list.
        rvProducts.setLayoutManager(new LinearLayoutManager(this));

        // Must run before setColors, which calls getSupportActionBar() and relies on this toolbar
        // being installed as the action bar.
        setSupportActionBar(toolbar);

        setColors();
        // Passing savedInstanceState == null lets setData log the order-created statistics event
        // only on first creation, not again after rotation.
        setData(savedInstanceState == null);

        // при пересоздании экрана (поворот) заказ уже оформлен: бонусы и таймер не запускаем снова
        if (savedInstanceState == null && !Settings.isTestMode(this)) {
            // Bonus handling is skipped in test mode, when bonuses are disabled, or when no user
            // is stored; updateBalance reads the stored user.
            if (ParametersManager.isBonusEnabled(this) && Settings.getUser(this) != null) {
                chargeOffBonuses();
            }
        }

        // The catalog button reuses onBackPressed, so both exits go through the same cleared-task
        // restart of MainActivity.
        btnCatalog.setOnClickListener(v -> onBackPressed());

        // The timer starts only on first creation, only when enabled, and only for a positive
        // minute count; 0 minutes starts nothing.
        if (savedInstanceState == null && ParametersManager.isOrderTimerEnabled(this) && Settings.getOrderTimerMinutes(this) > 0) {
            Intent intent = new Intent(this, TimerService.class);
            intent.putExtra("minutes", Settings.getOrderTimerMinutes(this));
            // Without a held order the service still starts, with deliveryType 0.
            intent.putExtra("deliveryType", App.lastOrder != null ? App.lastOrder.getDeliveryType() : 0);
            // ContextCompat uses startForegroundService on API 26+ and plain startService on older
            // versions.
            ContextCompat.startForegroundService(this, intent);
        }

        // Runs on every creation, including recreation after rotation, unlike the bonus and timer
        // steps above.
        App.getBasket().clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) App.lastOrder = null; // заказ нужен экрану до его закрытия, в том числе после поворота
    }

    /**
     * Applies the ColorManager palette to the status bar, toolbar, background, texts and dividers.
     */
    private void setColors() {
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));
        if (!Utils.isColorDark(ColorManager.getPrimaryColor(this))) {
            // When the primary color is light, the light-status-bar flag (API 23+) switches the
            // status bar icons to dark so they stay visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        toolbar.setTitleTextColor(ColorManager.getPrimaryTextColor(this));
        toolbar.setBackgroundColor(ColorManager.getPrimaryColor(this));

        Drawable backIcon = getResources().getDrawable(R.drawable.ic_back);
        // SRC_ATOP keeps the icon's shape and replaces its pixels with the primary text color.
        backIcon.setColorFilter(ColorManager.getPrimaryTextColor(this), PorterDuff.Mode.SRC_ATOP);
        //noinspection ConstantConditions
        getSupportActionBar().setHomeAsUpIndicator(backIcon);

        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvOrderNumber.setTextColor(ColorManager.getBackgroundTextColor(this));
        ((TextView) findViewById(R.id.tvTotalPriceTitle)).setTextColor(ColorManager.getBackgroundTextColor(this));
        tvSubtitle.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        tvTotalPrice.setTextColor(ColorManager.getBackgroundTextColor(this));

        findViewById(R.id.viewDivider1).setBackgroundColor(ColorManager.getDividerColor());
        findViewById(R.id.viewDivider2).setBackgroundColor(ColorManager.getDividerColor());
        findViewById(R.id.viewDivider3).setBackgroundColor(ColorManager.getDividerColor());
    }

    /**
     * With no held order, only the subtitle is filled and the list stays empty.
     */
    private void setData(boolean newOrder) {
        tvSubtitle.setText(LocalizationManager.getOrderDoneSubtitle(this));
        if (App.lastOrder != null) {
            tvOrderNumber.setText("Ваш заказ №" + App.lastOrder.getID());
            tvTotalPrice.setText(Utils.formatMoney(App.lastOrder.getTotalPrice()));
            // Copies the order's products into a new list and appends the accessories, so the
            // order's own list is not altered; 2 products and 1 accessory give 3 rows, accessory
            // last.
            final List<ProductItemSimple> productsList = new ArrayList<>(App.lastOrder.getProductsList());
            productsList.addAll(App.lastOrder.getAccessories());
            rvProducts.setAdapter(new OrdersProductsAdapter(productsList));
            if (newOrder) Statistics.logOrderCreated(App.lastOrder.getTotalPrice());
        }
    }

    /**
     * Charges the order's bonusesToCheckout when positive and refreshes the balance on any server
     * reply, since Retrofit calls onResponse even for error statuses. A network failure is only
     * logged and the balance is not refreshed. With nothing to charge, the balance is refreshed
     * directly.
     */
    private void chargeOffBonuses() {
        if (App.lastOrder != null && App.lastOrder.getBonusesToCheckout() > 0) {
            PostParams params = new PostParams();
            params.put("sum", String.valueOf(App.lastOrder.getBonusesToCheckout()));
            App.getApi().chargeOffBalance(params).enqueue(new Callback<CommonResult>() {
                @Override
                public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                    updateBalance();
                }

                @Override
                public void onFailure(Call<CommonResult> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        } else {
            updateBalance();
        }
    }

    /**
     * Looks the user up by phone without the plus sign and, on a successful reply, writes the
     * returned bonus count into the stored User and saves it back; on failure the stored user is
     * unchanged.
     */
    private void updateBalance() {
        final User user = Settings.getUser(this);

        App.getApi().getUserInformation(new UserRequest(user.getPhoneWithoutPlus())).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (Utils.checkResponseSuccess(OrderDoneActivity.this, response)) {
                    user.setBonuses(response.body().getBonuses());
                    Settings.setUser(user, OrderDoneActivity.this);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * NEW_TASK with CLEAR_TASK wipes the current task, so this screen and the screens beneath it
     * are gone and back cannot return into the finished order flow.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
