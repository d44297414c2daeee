/*
 * Merges the basket lines into one list in the order goods, additional goods, constructor
 * products, accessories. It can add a synthetic cutlery row with the requested count after them.
 * That extra row sits at the position equal to the merged list's size and is not stored in the
 * list, so getItemCount, onBindViewHolder, getItemViewType, getItemId and the click handler each
 * test for that position. The remove methods edit the merged list and animate only the removed
 * row; updateData rebuilds the list and redraws everything.
 */
package ru.dalnedor.otf.core.adapter;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.BasketItem;
import ru.dalnedor.otf.core.settings.ColorManager;

/*
Адаптер для отображения списков с товарами/добавками в корзине, в качестве нижнего последнего элемента
где указаны запрашиваемые приборы.
 */
public class BasketItemsAdapter extends RecyclerView.Adapter<BasketItemsAdapter.ViewHolder> {

    /**
     * The adapter's own list holds copies of the entries from the caller's lists, so removals here
     * leave those lists unchanged.
     */
    private List<BasketItem> basketItems = new ArrayList<>();
    private ListClickListener<BasketItem> listener;
    /**
     * Starts at 1 and changes only through updateInstrumentsCount.
     */
    private int instrumentsCount = 1;
    /**
     * Fixed at construction; when it is false, the cutlery row is never counted or shown.
     */
    private boolean showInstruments;


    /**
     * The first three lists must be non-null, because addAll on null throws NullPointerException;
     * only accessories may be null.
     */
    public BasketItemsAdapter(List<BasketItem> goods, List<BasketItem> additionalGoods, List<BasketItem> constructorProducts, List<BasketItem> accessories, ListClickListener<BasketItem> listener, boolean showInstruments) {
        basketItems.addAll(goods);
        basketItems.addAll(additionalGoods);
        basketItems.addAll(constructorProducts);
        if (accessories != null) {
            basketItems.addAll(accessories);
        }

        this.listener = listener;
        this.showInstruments = showInstruments;
        // Stable ids need a distinct id per row, and the cutlery row takes -1 so it stays apart
        // from the items.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Example: 2 goods, 1 additional good, no constructor products and null accessories give
        // product rows at positions 0–2 and the cutlery row at position 3.
        if (position == basketItems.size()) {
            holder.tvName.setText("Приборы");
            // Modifiers and price are blanked so a reused holder does not keep text from a product
            // row.
            holder.tvMods.setText("");
            holder.tvPrice.setText("");
            holder.tvCount.setText("×" + instrumentsCount);

            // The cutlery picture comes from a local drawable and gets the same crop and rounded
            // corners as product photos.
            Glide.with(holder.itemView).load(R.drawable.emoji_cutlery).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners((int) holder.itemView.getContext().getResources().getDimension(R.dimen.preview_corner_radius)))).into(holder.ivIcon);
        } else {
            final BasketItem basketItem = basketItems.get(position);
            holder.tvCount.setText("×" + basketItem.getCount());
            holder.tvPrice.setText(basketItem.getTotalPrice());

            // A null or empty URL clears the icon so a reused holder does not keep an earlier
            // picture.
            if (basketItem.getProductItem().getImgUrl() != null && !basketItem.getProductItem().getImgUrl().isEmpty()) {
                Glide.with(holder.itemView).load(basketItem.getProductItem().getImgUrl()).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners((int) holder.itemView.getContext().getResources().getDimension(R.dimen.preview_corner_radius)))).into(holder.ivIcon);
            } else {
                holder.ivIcon.setImageDrawable(null);
            }

            holder.tvName.setText(basketItem.getName());
            holder.tvMods.setText(basketItem.getSelectedModifiersString());
        }
    }

    /**
     * Redraws only the cutlery row, which sits at index basketItems.size().
     */
    public void updateInstrumentsCount(int count) {
        instrumentsCount = count;
        notifyItemChanged(basketItems.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for the cutlery row and for any row whose basket item or product is
        // persistent, and 0 otherwise.
        if (position == basketItems.size()) {
            return 1;
        }
        BasketItem basketItem = basketItems.get(position);
        return basketItem.getProductItem().isPersistent() || basketItem.isPersistent()
                ? 1
                : 0;
    }

    /**
     * Indexes the merged list only; the cutlery row has no entry, so basketItems.size() throws.
     */
    public BasketItem getItemAt(int index) {
        return basketItems.get(index);
    }

    public void updateData(List<BasketItem> goods, List<BasketItem> additionalGoods, List<BasketItem> constructorProducts, List<BasketItem> accessories) {
        // The list is rebuilt in the same order the constructor uses, so positions keep the same
        // layout.
        basketItems = new ArrayList<>();
        basketItems.addAll(goods);
        basketItems.addAll(additionalGoods);
        basketItems.addAll(constructorProducts);
        if (accessories != null) {
            basketItems.addAll(accessories);
        }
        notifyDataSetChanged();
    }

    public int getInstrumentsCount() {
        return instrumentsCount;
    }

    @Override
    public long getItemId(int position) {
        // The cutlery row reports -1, and every other row reports its basket item's id.
        return position == basketItems.size() ? -1 : basketItems.get(position).getId();
    }

    /**
     * Returns the id of the removed basket item.
     */
    public int removeItem(int position) {
        final int id = basketItems.get(position).getId();
        basketItems.remove(position);
        notifyItemRemoved(position);
        return id;
    }

    /**
     * Matches on the id of the item's product, not the basket item's own id. Only the first match
     * is removed, and nothing happens when none matches.
     */
    public void removeItemByID(int id) {
        for (int i = 0; i < basketItems.size(); i++) {
            if (basketItems.get(i).getProductItem().getId() == id) {
                basketItems.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the cutlery line when it is enabled.
        return showInstruments ? basketItems.size() + 1 : basketItems.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvMods;
        private TextView tvPrice;
        private ImageView ivIcon;
        private TextView tvCount;

        private ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvMods = itemView.findViewById(R.id.tvMods);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvCount = itemView.findViewById(R.id.tvCount);

            tvName.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvPrice.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvMods.setTextColor(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));
            // mutate() gives this row its own drawable state, so tinting the count badge does not
            // recolour other views that share the same background.
            tvCount.getBackground().mutate().setColorFilter(ColorManager.getDividerColor(), PorterDuff.Mode.SRC_IN);

            itemView.setBackgroundColor(ColorManager.getBackgroundColor(itemView.getContext()));

            itemView.setOnClickListener(view -> {
                // Taps during removal or reload arrive with no position and are ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Product rows pass their item, while the cutlery row passes null, so the listener
                // has to handle null.
                if (getAdapterPosition() < basketItems.size()) {
                    listener.onItemClick(basketItems.get(getAdapterPosition()));
                } else {
                    listener.onItemClick(null);
                }
            });
        }
    }
}
