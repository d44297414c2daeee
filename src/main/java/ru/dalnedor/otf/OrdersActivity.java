/*
 * Shows the signed-in user's orders: it fetches them by phone number, stores them in Repository
 * and renders them through OrdersAdapter, expanding and scrolling to an order id passed in the
 * intent. Repeating an order adds its products to App's basket and closes with
 * ProfileFragment.RESULT_OPEN_BASKET, which MainActivity answers with a basket recalculation.
 * Rating opens OrderReviewActivity with the order as JSON, and any return from it reloads the
 * list. Every load path ends in showOrders, which refills the list and toggles the empty view.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.OrdersAdapter;
import ru.dalnedor.otf.core.listener.OrdersListListener;
import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.ProductItemSimple;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.LocalizationManager;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.fragment.ProfileFragment;

public class OrdersActivity extends LifecycleControlActivity implements OrdersListListener {

    private static final String TAG = "OTF_OrdersActivity";

    /**
     * Intent extra with the id of the order to expand; read as -1 when absent.
     */
    public static final String PARAM_ORDER_ID = "orderID";

    /**
     * Request code matched in onActivityResult.
     */
    private static final int REQUEST_REVIEW = 1;

    private FrameLayout layout;
    private RecyclerView rvOrders;
    private LinearLayout layoutEmpty;
    private TextView tvEmptyTitle;
    private TextView tvEmptySubtitle;
    private ProgressBar progressBar;

    private OrdersAdapter ordersAdapter;
    /**
     * Passed to the adapter once and refilled in place by showOrders, never reassigned.
     */
    private List<OrderInfo> orders = new ArrayList<>();
    /**
     * -1 means no order is expanded.
     */
    private int orderIdToExpand = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        layout = findViewById(R.id.layout);
        rvOrders = findViewById(R.id.rvOrders);
        layoutEmpty = findViewById(R.id.layoutEmpty);
        tvEmptyTitle = findViewById(R.id.tvEmptyTitle);
        tvEmptySubtitle = findViewById(R.id.tvEmptySubtitle);
        progressBar = findViewById(R.id.progressBar);

        getSupportActionBar().setTitle(getString(R.string.orders));
        setColors();

        tvEmptyTitle.setText(LocalizationManager.getOrdersEmptyTitle(this));
        tvEmptySubtitle.setText(LocalizationManager.getOrdersEmptySubtitle(this));

        orderIdToExpand = getIntent().getIntExtra(PARAM_ORDER_ID, -1);

        ordersAdapter = new OrdersAdapter(this, orders, this);
        rvOrders.setAdapter(ordersAdapter);

        loadOrders();
    }

    private void loadOrders() {
        User user = Settings.getUser(this);
        // Without a signed-in user no request is made and the empty view is shown.
        if (user == null) {
            Log.d(TAG, "Пользователь не авторизован, заказов нет");
            showOrders(new ArrayList<>());
            return;
        }

        PostParams params = new PostParams();
        params.put("user_phone", user.getPhoneWithoutPlus());

        // While loading, the spinner is shown and the empty view hidden so it does not appear
        // during the request.
        progressBar.setVisibility(View.VISIBLE);
        layoutEmpty.setVisibility(View.GONE);
        App.getApi().getOrders(params).enqueue(new Callback<ListResult<OrderInfo>>() {
            @Override
            public void onResponse(Call<ListResult<OrderInfo>> call, Response<ListResult<OrderInfo>> response) {
                progressBar.setVisibility(View.GONE);
                // A non-success reply shows an empty list and leaves Repository unchanged.
                if (Utils.checkResponseSuccess(OrdersActivity.this, response)) {
                    List<OrderInfo> items = response.body().getItems();
                    Log.d(TAG, "Получено заказов: " + items.size());
                    Repository.setOrders(items);
                    showOrders(items);
                } else {
                    showOrders(new ArrayList<>());
                }
            }

            @Override
            public void onFailure(Call<ListResult<OrderInfo>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "Ошибка получения заказов", t);
                // The empty state is shown first, then the error dialog over it.
                showOrders(new ArrayList<>());
                MessageManager.showErrorDialog(OrdersActivity.this, t);
            }
        });
    }

    private void showOrders(List<OrderInfo> items) {
        orders.clear();
        orders.addAll(items);
        ordersAdapter.notifyDataSetChanged();

        layoutEmpty.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);

        // Runs on every showOrders, reloads after a review included; with id 42 at index 3 the
        // list scrolls to 3, and an id not in the list is still passed to expandOrder but scrolls
        // nothing.
        if (orderIdToExpand != -1) {
            ordersAdapter.expandOrder(orderIdToExpand);
            for (int i = 0; i < orders.size(); i++) {
                if (orders.get(i).getId() == orderIdToExpand) {
                    rvOrders.scrollToPosition(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onRepeatOrderClick(OrderInfo orderInfo) {
        for (ProductItemSimple product : orderInfo.getProductsList()) {
            // A product count of 0 or below is added as 1; a count of 3 stays 3.
            App.getBasket().addProduct(product, Math.max(1, product.getCount()));
        }
        Log.d(TAG, "Повтор заказа №" + orderInfo.getId() + ": товаров " + orderInfo.getProductsList().size());

        // MainActivity recalculates the basket when it gets this code while a tab other than the
        // catalog is current.
        setResult(ProfileFragment.RESULT_OPEN_BASKET);
        finish();
    }

    @Override
    public void onRateOrderClick(OrderInfo orderInfo) {
        Intent intent = new Intent(this, OrderReviewActivity.class);
        // The order travels as a Gson JSON string under OrderReviewActivity.PARAM_ORDER.
        intent.putExtra(OrderReviewActivity.PARAM_ORDER, new Gson().toJson(orderInfo));
        startActivityForResult(intent, REQUEST_REVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for every result code, a cancelled review included.
        if (requestCode == REQUEST_REVIEW) {
            // после отзыва заказ может стать недоступным для оценки
            loadOrders();
        }
    }

    private void setColors() {
        Utils.setActionBarColors(this, true);

        layout.setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvEmptyTitle.setTextColor(ColorManager.getBackgroundTextColor(this));
        tvEmptySubtitle.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        // MULTIPLY tints the spinner drawable with the accent color.
        progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen like Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
