/*
 * Shows additional products as fixed-width cards, each with a name, a price on a buy button and an
 * optional rounded photo. The product list, card width and one click listener are fixed at
 * construction. Each holder applies the width, colours and click handlers once when it is created,
 * and onBindViewHolder only fills in text and image for a position. A tap on the card or on the
 * buy button wraps the product at the holder's current position in a ProductItem marked as an
 * additional product and passes it to the listener.
 */
package ru.dalnedor.otf.core.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.BuyButtonOTF;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.AdditionalProduct;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.ProductType;
import ru.dalnedor.otf.core.settings.ColorManager;

/*
Адаптер для отображения списка дополнительных товаров.
 */
public class AdditionalProductsAdapter extends RecyclerView.Adapter<AdditionalProductsAdapter.ViewHolder> {

    /**
     * The caller's list is stored by reference, so getItemCount and the click handlers read
     * whatever that list holds at the time.
     */
    private List<AdditionalProduct> additionalProducts;
    private ListClickListener<ProductItem> listener;
    /**
     * Assigned directly as the layout width of every card's root layout.
     */
    private int itemWidth;

    public AdditionalProductsAdapter(List<AdditionalProduct> additionalProducts, int itemWidth, ListClickListener<ProductItem> listener) {
        this.additionalProducts = additionalProducts;
        this.itemWidth = itemWidth;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_additional_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AdditionalProduct additionalProduct = additionalProducts.get(position);
        holder.tvName.setText(additionalProduct.getName());
        // The buy button shows the original price as its label.
        holder.buyButton.setText(additionalProduct.getOriginalPrice());
        // A null or empty URL clears the image; otherwise a recycled holder would keep showing the
        // photo of the product it displayed before.
        if (additionalProduct.getImgUrl() != null && !additionalProduct.getImgUrl().isEmpty()) {
            // The photo is centre-cropped first and then given rounded corners. The radius is
            // preview_corner_radius truncated to whole pixels, so a 7.5 px dimension becomes 7.
            Glide.with(holder.itemView).load(additionalProduct.getImgUrl()).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners((int) holder.itemView.getContext().getResources().getDimension(R.dimen.preview_corner_radius)))).into(holder.ivPhoto);
        } else {
            holder.ivPhoto.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return additionalProducts.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private CardView cardView;
        private ImageView ivPhoto;
        private FrameLayout layout;
        private BuyButtonOTF buyButton;
        private ProductItem productItem;

        private ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            cardView = itemView.findViewById(R.id.cardView);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
            layout = itemView.findViewById(R.id.layout);
            buyButton = itemView.findViewById(R.id.tvPrice);

            // This is set once per holder, and holders are reused, so every card keeps this width.
            layout.getLayoutParams().width = itemWidth;

            cardView.setCardBackgroundColor(ColorManager.getDividerColor());
            // The name colour contrasts with the card background: white on a dark divider colour,
            // black otherwise.
            if (Utils.isColorDark(ColorManager.getDividerColor())) {
                tvName.setTextColor(Color.WHITE);
            } else {
                tvName.setTextColor(Color.BLACK);
            }

            // The position is read at tap time rather than captured at bind time, so it follows
            // the row's current place in the list.
            cardView.setOnClickListener(v -> {
                productItem = new ProductItem(additionalProducts.get(getAdapterPosition()));
                productItem.setProductType(ProductType.ADDITIONAL_PRODUCT);
                listener.onItemClick(productItem);
            });
            // The buy button does the same thing as the card, so the listener receives an
            // identical ProductItem and cannot tell which one was tapped.
            buyButton.setOnClickListener(v -> {
                productItem = new ProductItem(additionalProducts.get(getAdapterPosition()));
                productItem.setProductType(ProductType.ADDITIONAL_PRODUCT);
                listener.onItemClick(productItem);
            });
        }
    }
}
