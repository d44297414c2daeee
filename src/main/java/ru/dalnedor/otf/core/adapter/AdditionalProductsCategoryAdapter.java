/*
 * Shows categories of additional products as a vertical list of titled rows, each holding a
 * horizontal list of that category's products. Every bind builds a fresh AdditionalProductsAdapter
 * for the row's product list and hands it the shared card width and listener. A product tapped in
 * any row therefore reaches this same listener. updateData swaps the whole category list and
 * redraws every row.
 */
package ru.dalnedor.otf.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.AdditionalCategory;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.settings.ColorManager;

/*
Адаптер для отображения списка категорий с дополнительными товарами.
 */
public class AdditionalProductsCategoryAdapter extends RecyclerView.Adapter<AdditionalProductsCategoryAdapter.ViewHolder> {

    private List<AdditionalCategory> additionalCategories;
    private ListClickListener<ProductItem> listener;
    private int itemWidth;

    public AdditionalProductsCategoryAdapter(List<AdditionalCategory> additionalCategories, int itemWidth, ListClickListener<ProductItem> listener) {
        this.additionalCategories = additionalCategories;
        this.itemWidth = itemWidth;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_additional_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AdditionalCategory additionalCategory = additionalCategories.get(position);
        holder.tvName.setText(additionalCategory.getName());
        // A new nested adapter is created on each bind, so a recycled row shows the new category's
        // products straight away and the previous nested adapter is dropped.
        holder.rvProducts.setAdapter(new AdditionalProductsAdapter(additionalCategory.getProductList(), itemWidth, listener));
    }

    /**
     * The list reference is replaced and the whole set is marked changed, because no per-item
     * difference is worked out; an empty list leaves no rows.
     */
    public void updateData(List<AdditionalCategory> additionalCategories) {
        this.additionalCategories = additionalCategories;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return additionalCategories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private RecyclerView rvProducts;

        private ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            rvProducts = itemView.findViewById(R.id.rvProducts);

            tvName.setTextColor(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));
            // The horizontal layout manager is set once per holder, and binding only swaps the
            // adapter.
            rvProducts.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            tvName.setTextColor(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));
        }
    }
}
