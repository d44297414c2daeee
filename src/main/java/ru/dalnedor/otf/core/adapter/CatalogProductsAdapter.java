/*
 * Shows a mixed catalog list in a RecyclerView. Each CatalogItem reports its own item type, which
 * picks one of four row layouts and holder classes. onBindViewHolder then casts the item to
 * Category, ProductItem or ConstructorSimple to fill that row. Theme colors are read from
 * ColorManager once, in the constructor, and holder constructors apply them when rows are created,
 * before any binding. Clicks on product rows, their buy button and constructor rows go to the
 * CatalogListener with the item at the holder's current adapter position.
 */
package ru.dalnedor.otf.core.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.mmin18.widget.RealtimeBlurView;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.component.BuyButtonOTF;
import ru.dalnedor.otf.core.listener.CatalogListener;
import ru.dalnedor.otf.core.model.CatalogItem;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.ConstructorSimple;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.settings.ColorManager;

public class CatalogProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list kept by reference from the caller; nothing in this adapter adds, removes or
     * reorders entries, so changes made outside show up only after the caller notifies the
     * adapter.
     */
    private List<CatalogItem> items;
    private Context context;
    /**
     * Read by the click handlers that the product and constructor holders set up when they are
     * created.
     */
    private final CatalogListener listener;

    /**
     * Color ints resolved once per adapter and reused by every holder constructor and bind, so
     * ColorManager is not queried per row; the two accent colors are used only by constructor
     * rows.
     */
    private int accentColor;
    private int accentTextColor;
    /**
     * Used both as the divider row fill and as the background of a category's description block.
     */
    private int dividerColor;

    private int backgroundTextColor;
    private int backgroundSecondaryTextColor;

    public CatalogProductsAdapter(List<CatalogItem> list, Context context, CatalogListener listener) {
        this.items = list;
        this.context = context;
        this.listener = listener;

        accentColor = ColorManager.getAccentColor(context);
        accentTextColor = ColorManager.getAccentTextColor(context);
        dividerColor = ColorManager.getDividerColor();
        backgroundTextColor = ColorManager.getBackgroundTextColor(context);
        backgroundSecondaryTextColor = ColorManager.getBackgroundSecondaryTextColor(context);
    }

    // View types: 1 - category, 2 - product, 3 - divider, 4 - constructor
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The type comes from getItemViewType, i.e. the item's own getItemType, so every type
        // constant an item can return needs a case here to get a holder.
        switch (viewType) {
            case CatalogItem.TYPE_CATEGORY:
                return new ViewHolderCategory((LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_category, parent, false)));
            case CatalogItem.TYPE_PRODUCT:
                return new ViewHolderProduct((LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false)));
            case CatalogItem.TYPE_DIVIDER:
                return new ViewHolderDivider((LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_divider, parent, false)));
            case CatalogItem.TYPE_CONSTRUCTOR:
                return new ViewHolderConstructor((LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_constructor, parent, false)));
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Delegating to the item lets categories, products, dividers and constructor entries be
        // interleaved in any order in one list.
        return items.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each cast relies on the holder having been created by onCreateViewHolder for the same
        // type, which holds while the item at a position keeps its type between create and bind.
        int type = getItemViewType(position);
        switch (type) {
            case CatalogItem.TYPE_CATEGORY:
                bindCategoryViewHolder((ViewHolderCategory) holder, position);
                break;
            case CatalogItem.TYPE_PRODUCT:
                bindProductViewHolder((ViewHolderProduct) holder, position);
                break;
            // Divider rows have no per-item data; their color is applied once in
            // ViewHolderDivider.
            case CatalogItem.TYPE_DIVIDER:
                break;
            case CatalogItem.TYPE_CONSTRUCTOR:
                bindConstructorViewHolder((ViewHolderConstructor) holder, position);
                break;
        }
    }

    /**
     * Maps the index-th category to its adapter position by collecting the positions of all
     * category items in list order. Example: types [category, product, product, divider, category]
     * collect [0, 4], so index 1 returns 4. An index at or beyond the number of categories throws
     * from ArrayList.get. The whole list is scanned on every call.
     */
    public int getCategoryPosition(int index) {
        List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemType() == CatalogItem.TYPE_CATEGORY) {
                indexList.add(i);
            }
        }
        return indexList.get(index);
    }

    public CatalogItem getItemAt(int position) {
        return items.get(position);
    }

    private void bindCategoryViewHolder(ViewHolderCategory holder, final int position) {
        Category category = (Category) items.get(position);
        holder.tvName.setText(category.getName());
        holder.tvName.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The count is the size of the category's own product list, not a count of the product
        // rows that follow it in this adapter.
        holder.tvCount.setText(String.valueOf(category.getProductItemList().size()));
        // Both branches set visibility, so a recycled holder that showed a description is hidden
        // again for a category whose description is null or empty.
        if (category.getDescription() != null && !category.getDescription().isEmpty()) {
            holder.layoutDescription.setVisibility(View.VISIBLE);
            holder.tvDescription.setText(category.getDescription());
            holder.layoutDescription.setBackgroundColor(dividerColor);
        } else {
            holder.layoutDescription.setVisibility(View.GONE);
        }
    }

    private void bindConstructorViewHolder(ViewHolderConstructor holder, final int position) {
        ConstructorSimple constructorSimple = (ConstructorSimple) items.get(position);
        holder.tvName.setText(constructorSimple .getName());
    }

    private void bindProductViewHolder(final ViewHolderProduct holder, int position) {
        ProductItem productItem = (ProductItem) items.get(position);

        holder.tvName.setText(productItem.getName());

        // The description is parsed as HTML, so markup in it is rendered as formatting rather than
        // shown as text.
        holder.tvDescription.setText(Html.fromHtml(productItem.getDescription()));

        // Glide crops the image to fill the view, then rounds its corners by the corner_radius
        // dimension. The same placeholder drawable is shown while loading and when loading fails.
        Glide.with(context)
                .load(productItem.getImgUrl())
                .apply(new RequestOptions()
                                .transform(new CenterCrop(), new RoundedCorners((int)holder.itemView.getContext().getResources().getDimension(R.dimen.corner_radius)))
                )
                .placeholder(R.drawable.ic_product_placeholder)
                .error(R.drawable.ic_product_placeholder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on and show the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Once an image is ready, the icon height is set to its measured width to
                        // make it square. Returning false then lets Glide put the drawable into
                        // the view as usual.
                        holder.ivIcon.getLayoutParams().height = holder.ivIcon.getMeasuredWidth();
                        return false;
                    }
                }).into(holder.ivIcon);

        // The buy button shows the price description; its click handler is attached once, in
        // ViewHolderProduct.
        holder.buyButton.setText(productItem.getPriceDescription());

        holder.tvDiscount.setText(productItem.getDiscountedPriceDescription());
        // The cross is set visible on every bind; no branch in this method hides it.
        holder.viewOldPriceCross.setVisibility(View.VISIBLE);

        //BLUR
        holder.layoutBlurLabel.setDownsampleFactor(10);
        // A downsample factor of 10 blurs a scaled-down copy of what lies behind the badge,
        // trading detail for speed; the same factor is used for the weight badge.
        holder.tvLabel.setText(productItem.getProperty());

        // A null or empty property hides the label badge. Otherwise the badge is clipped to a
        // rounded rectangle with a 20 px radius. The provider reads the measured size when the
        // outline is computed, so the outline follows the badge's size after layout, not its size
        // at bind time.
        if (productItem.getProperty() == null || productItem.getProperty().isEmpty()) {
            holder.layoutBlurLabel.setVisibility(View.GONE);
        } else {
            holder.layoutBlurLabel.setVisibility(View.VISIBLE);
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, holder.layoutBlurLabel.getMeasuredWidth(),
                            holder.layoutBlurLabel.getMeasuredHeight(), 20f);
                }
            };
            holder.layoutBlurLabel.setOutlineProvider(viewOutlineProvider);
            holder.layoutBlurLabel.setClipToOutline(true);
        }

        holder.layoutBlurWeight.setDownsampleFactor(10);
        holder.tvWeight.setText(productItem.getWeight());

        // The weight badge repeats the label logic: it is hidden when the weight is null or empty,
        // otherwise it is clipped to the same rounded outline.
        if (productItem.getWeight() == null || productItem.getWeight().isEmpty()) {
            holder.layoutBlurWeight.setVisibility(View.GONE);
        } else {
            holder.layoutBlurWeight.setVisibility(View.VISIBLE);
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, holder.layoutBlurWeight.getMeasuredWidth(),
                            holder.layoutBlurWeight.getMeasuredHeight(), 20f);
                }
            };
            holder.layoutBlurWeight.setOutlineProvider(viewOutlineProvider);
            holder.layoutBlurWeight.setClipToOutline(true);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Text colors depend only on the adapter's cached theme colors, not on the item, so they are
     * set once per holder instead of on every bind.
     */
    private class ViewHolderCategory extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvCount;
        private FrameLayout layoutDescription;
        private TextView tvDescription;

        private ViewHolderCategory(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvCount = itemView.findViewById(R.id.tvCount);

            tvDescription = itemView.findViewById(R.id.tvDescription);
            layoutDescription = itemView.findViewById(R.id.layoutDescription);

            tvName.setTextColor(backgroundTextColor);
            tvCount.setTextColor(backgroundSecondaryTextColor);

            tvDescription.setTextColor(backgroundSecondaryTextColor);
        }
    }

    /**
     * The row click and the buy button click both read the item at getAdapterPosition when the
     * click happens, so they report the right product even after items shift without a rebind.
     */
    private class ViewHolderProduct extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvName;
        private TextView tvDescription;
        private ImageView ivIcon;
        private BuyButtonOTF buyButton;
        private TextView tvDiscount;
        private TextView tvWeight;
        private View viewOldPriceCross;

        private RealtimeBlurView layoutBlurLabel;
        private TextView tvLabel;

        private RealtimeBlurView layoutBlurWeight;

        private ViewHolderProduct(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            // The buy button is the view with id tvPrice in item_product.
            buyButton = itemView.findViewById(R.id.tvPrice);
            tvWeight = itemView.findViewById(R.id.tvWeight);
            tvDiscount = itemView.findViewById(R.id.tvDiscount);
            viewOldPriceCross = itemView.findViewById(R.id.viewOldPriceCross);

            layoutBlurLabel = itemView.findViewById(R.id.layoutBlurLabel);
            layoutBlurWeight = itemView.findViewById(R.id.layoutBlurWeight);
            tvLabel = itemView.findViewById(R.id.tvLabel);

            itemView.setOnClickListener(this);
            // A buy click goes to onProductBuyClick, separate from the row's onProductClick; the
            // cast expects the current position to still hold a ProductItem.
            buyButton.setOnClickListener( v -> {
                listener.onProductBuyClick( (ProductItem) items.get(getAdapterPosition()) );
            });

            tvName.setTextColor(backgroundTextColor);
            tvDescription.setTextColor(backgroundSecondaryTextColor);

            tvDiscount.setTextColor(backgroundTextColor);
          }

        @Override
        public void onClick(View v) {
            listener.onProductClick( (ProductItem) items.get(getAdapterPosition()));
        }
    }

    private class ViewHolderDivider extends RecyclerView.ViewHolder {

        private ViewHolderDivider(@NonNull View itemView) {
            super(itemView);
            // A divider row is just the inflated view filled with the divider color; nothing is
            // bound per item.
            itemView.setBackgroundColor(dividerColor);
        }
    }

    private class ViewHolderConstructor extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvName;

        private ViewHolderConstructor(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            LinearLayout layout = itemView.findViewById( R.id.layout);

            itemView.setOnClickListener(this);

            // mutate() gives this row's background its own drawable state, so the accent tint does
            // not carry over to other views that share the same background resource.
            layout.getBackground().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN );
            tvName.setTextColor(accentTextColor);
        }

        @Override
        public void onClick(View v) {
            // Only the constructor's id is passed to the listener, not the item itself.
            listener.onConstructorClick(   ((ConstructorSimple) items.get(getAdapterPosition())).getId() );
        }
    }
}
