package ru.dalnedor.otf.core.adapter;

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

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.component.RadioButtonOTF;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.settings.ColorManager;

/**
 * Адаптер для выбора подарка в корзине. Отображает список
 * товаров, из которых пользователь выбирает один
 */
public class GiftSelectionAdapter extends RecyclerView.Adapter<GiftSelectionAdapter.ViewHolder> {
    private List<ProductItem> products; // Список товаров-подарков
    /**
     * Starts at the first item, so getSelectedProduct() returns the first gift until the user taps
     * another.
     */
    private int selectedPosition = 0; // Выбранная позиция, по умолчанию выбрана первая в списке

    /**
     * Создает адаптер для переданного списка товаров
     * @param products переданный список товаров
     */
    public GiftSelectionAdapter(List<ProductItem> products) {
        this.products = products;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_basket_selectable_gift, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Если текущая позиция равна выбранной
        holder.radioButton.setChecked(position == selectedPosition);
        // Получаем модель товара по текущей позиции
        ProductItem productItem = products.get(position);
        // Заполняем представление используя данные данного продукта
        holder.tvName.setText(productItem.getName());
        holder.tvDescription.setText(productItem.getDescription());

        Glide.with(holder.itemView)
                .load(productItem.getImgUrl())
                .apply(new RequestOptions()
                        .transform(new CenterCrop(),
                                new RoundedCorners((int)holder.itemView.getContext().getResources().getDimension(R.dimen.preview_corner_radius))))
                .into(holder.ivImage);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Вернуть выбранный продукт. Для тех случаев, когда необходимо получить текущий
     * выбранный пользователем подарок
     * @return модель выбранного товара
     */
    public ProductItem getSelectedProduct() {
        // There is no guard, so an empty product list throws here.
        return products.get(selectedPosition);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvDescription;
        private RadioButtonOTF radioButton;
        private ImageView ivImage;

        private ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            radioButton = itemView.findViewById(R.id.radioButton);
            ivImage = itemView.findViewById(R.id.ivImage);

            tvName.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvDescription.setTextColor(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));
            itemView.setOnClickListener(v -> {
                // Only the position is stored. notifyDataSetChanged rebinds every row, so the
                // previously checked radio button is cleared by onBindViewHolder.
                selectedPosition = getAdapterPosition();
                notifyDataSetChanged();
            });
        }
    }
}
