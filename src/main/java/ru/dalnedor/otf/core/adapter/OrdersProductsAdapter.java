/*
 * Shows the products of one order as rows with an image, name, count badge, price text and a list
 * of chosen modifiers. The two-list constructor joins main and additional products into a new
 * list. onBindViewHolder fills each row and loads its image through Glide.
 */
package ru.dalnedor.otf.core.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.ProductItemSimple;
import ru.dalnedor.otf.core.model.SimpleModItem;
import ru.dalnedor.otf.core.settings.ColorManager;

public class OrdersProductsAdapter extends RecyclerView.Adapter<OrdersProductsAdapter.ViewHolder> {

    private List<ProductItemSimple> products;

    /**
     * Uses the given list itself rather than a copy.
     */
    public OrdersProductsAdapter(List<ProductItemSimple> products) {
        this.products = products;
    }

    /**
     * Copies both lists into a new ArrayList with main products first, so additional products
     * appear at the end. Neither list may be null, because ArrayList.addAll throws
     * NullPointerException on null.
     */
    public OrdersProductsAdapter(List<ProductItemSimple> products,
                                 List<ProductItemSimple> additionalProducts) {
        this.products = new ArrayList<>();
        this.products.addAll(products);
        this.products.addAll(additionalProducts);
    }

    @NonNull
    @Override
    public OrdersProductsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_product, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvPrice;
        private ImageView ivIcon;
        private TextView tvCount;
        private TextView tvMods;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvCount = itemView.findViewById(R.id.tvCount);
            tvMods = itemView.findViewById(R.id.tvMods);

            // Same badge tint as the order price. mutate() keeps the tint on this view's
            // background only, and the text is white or black depending on how dark the divider
            // color is.
            tvCount.getBackground().mutate().setColorFilter(ColorManager.getDividerColor(), PorterDuff.Mode.SRC_IN);
            if (Utils.isColorDark(ColorManager.getDividerColor())) {
                tvCount.setTextColor(Color.WHITE);
            } else {
                tvCount.setTextColor(Color.BLACK);
            }

            tvPrice.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvName.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvMods.setTextColor(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProductItemSimple product = products.get(position);
        holder.tvName.setText(product.getName());
        holder.tvCount.setText("×" + product.getCount());
        holder.tvPrice.setText(product.getPriceDescription());

        // The image is center-cropped and then given rounded corners. The int cast truncates the
        // radius dimension to whole pixels.
        Glide.with(holder.itemView)
                .load(product.getImgUrl())
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(
                        (int) holder.itemView.getContext().getResources()
                                .getDimension(R.dimen.preview_corner_radius))))
                .into(holder.ivIcon);

        // Writes one line per modifier and adds the count only when it is above 1. For example,
        // modifier A with count 1 and modifier B with count 3 give A, a newline, B ×3 and a final
        // newline. A null modifier list clears the text, so a recycled row shows no modifiers.
        StringBuilder modsText = new StringBuilder();
        if (product.getSelectedModifiers() != null) {
            for (SimpleModItem item : product.getSelectedModifiers()) {
                modsText.append(item.getName());
                if (item.getCount() > 1) {
                    modsText.append(" ×" + item.getCount());
                }
                modsText.append("\n");
            }
            holder.tvMods.setText(modsText);
        } else {
            holder.tvMods.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
