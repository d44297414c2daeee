/*
 * Lists past orders as expandable cards, each holding a nested RecyclerView of its products built
 * by OrdersProductsAdapter. The expanded flag lives on each OrderInfo. onBindViewHolder restores
 * it when a row is recycled, row clicks toggle it with an animation, and expandOrder opens a card
 * by order id. Repeat and rate actions go to OrdersListListener with the order at the holder's
 * current position.
 */
package ru.dalnedor.otf.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.OptionalInt;
import java.util.stream.IntStream;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.listener.OrdersListListener;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.settings.ColorManager;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder> {

    private List<OrderInfo> orders;

    private Context context;
    /**
     * One pool is shared by every nested product list, so product rows from one order card can be
     * reused in another.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    private OrdersListListener listener;

    public OrdersAdapter(Context context, List<OrderInfo> orders, OrdersListListener listener) {
        this.orders = orders;
        this.context = context;
        this.listener = listener;
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate;
        private TextView tvPrice;
        private RecyclerView rvProducts;
        private LinearLayout layoutProducts;
        private TextView tvStatus;
        private TextView tvRateOrder;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            rvProducts = itemView.findViewById(R.id.rvProducts);
            layoutProducts = itemView.findViewById(R.id.layoutProducts);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvRateOrder = itemView.findViewById(R.id.tvRateOrder);
            ButtonOTF btnRepeatOrder = itemView.findViewById(R.id.btnRepeatOrder);
            View viewDivider = itemView.findViewById(R.id.viewDivider);

            // mutate() gives this view its own copy of the background state, so the divider-color
            // tint does not spread to other views using the same drawable. Text is white on a dark
            // tint and black on a light one, for contrast.
            tvPrice.getBackground().mutate().setColorFilter(ColorManager.getDividerColor(), PorterDuff.Mode.SRC_IN);
            if (Utils.isColorDark(ColorManager.getDividerColor())) {
                tvPrice.setTextColor(Color.WHITE);
            } else {
                tvPrice.setTextColor(Color.BLACK);
            }

            viewDivider.setBackgroundColor(ColorManager.getDividerColor());

            tvDate.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvStatus.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvRateOrder.setTextColor(ColorManager.getAccentColor(itemView.getContext()));

            rvProducts.setRecycledViewPool(recycledViewPool);

            // These listeners are set once per holder and look up the order through
            // getAdapterPosition at click time, so they follow whichever order the holder is bound
            // to.
            btnRepeatOrder.setOnClickListener(view -> listener.onRepeatOrderClick(orders.get(getAdapterPosition())));
            tvRateOrder.setOnClickListener(view -> listener.onRateOrderClick(
                    orders.get(getAdapterPosition())));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderInfo order = orders.get(position);
        holder.tvDate.setText(order.getDateDescription().replace("оформлен ", ""));
        holder.tvPrice.setText(Utils.formatMoney(order.getTotalPrice()));
        // A new layout manager and a new adapter are set on every bind. The product list joins the
        // order's products with its additional products.
        holder.rvProducts.setLayoutManager(new LinearLayoutManager(context));
        holder.rvProducts.setAdapter(new OrdersProductsAdapter(order.getProductsList(),
                order.getAdditionalProducts()));

        if (order.getStatusDescription() != null) {
            holder.tvStatus.setText(order.getStatusDescription());
        } else {
            holder.tvStatus.setText("");
        }

        // Visibility is taken from the stored flag with no animation. Only clicks animate.
        if (order.isExpanded()) {
            holder.layoutProducts.setVisibility(View.VISIBLE);
        } else {
            holder.layoutProducts.setVisibility(View.GONE);
        }

        if (order.isReviewAvailable()) {
            holder.tvRateOrder.setVisibility(View.VISIBLE);
        } else {
            holder.tvRateOrder.setVisibility(View.GONE);
        }

        // Animates from the current state and then flips the flag, so the next bind and the next
        // click both see the new state.
        holder.itemView.setOnClickListener(view -> {
            if (order.isExpanded()) {
                Utils.collapse(holder.layoutProducts, -1);
            } else {
                Utils.expand(holder.layoutProducts, 0);
            }
            order.setExpanded(!order.isExpanded());
        });
    }

    /* Раскрыть заказ по его id */
    public void expandOrder(int orderId) {
        // Finds the first order with the given id, and changes nothing if none matches. On a match
        // it sets the flag, and notifyItemChanged rebinds that row with its products shown.
        OptionalInt foundIndex = IntStream.range(0, orders.size())
                .filter((index) -> orders.get(index).getId() == orderId).findFirst();

        if (foundIndex.isPresent()) {
            orders.get(foundIndex.getAsInt()).setExpanded(true);
            notifyItemChanged(foundIndex.getAsInt());
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
