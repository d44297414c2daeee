/*
 * Lists CityApp entries in one of two layouts and filters them by project name. The layout is
 * chosen once by the ItemViewType passed to the constructor. Two lists are kept: cities is the
 * source the filter reads, and citiesFiltered is what is counted, bound and clicked. The
 * constructor and updateData point both fields at the same list. The Filter builds its matches off
 * the UI thread, and only publishResults swaps citiesFiltered and refreshes the view.
 */
package ru.dalnedor.otf.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.CityApp;
import ru.dalnedor.otf.core.settings.ColorManager;

public class RestaurantsAdapter extends RecyclerView.Adapter<RestaurantsAdapter.ViewHolder> implements Filterable {

    public enum ItemViewType {
        SIMPLE,
        CARD
    }

    ;

    private ListClickListener<CityApp> listener;
    private List<CityApp> cities;
    private List<CityApp> citiesFiltered;
    /**
     * Decides which layout onCreateViewHolder inflates and which views the ViewHolder constructor
     * looks up and styles.
     */
    private ItemViewType itemViewType;

    public RestaurantsAdapter(List<CityApp> cities, ListClickListener<CityApp> listener, ItemViewType itemViewType) {
        this.cities = cities;
        this.citiesFiltered = cities;
        this.listener = listener;
        this.itemViewType = itemViewType;
    }

    @Override
    public RestaurantsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // All rows share one layout; the viewType argument is not used.
        if (itemViewType == ItemViewType.SIMPLE)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_restaurant_card, parent, false);
        return new RestaurantsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RestaurantsAdapter.ViewHolder holder, int position) {
        CityApp city = citiesFiltered.get(position);
        holder.tvName.setText(city.getProjectName());
        // SIMPLE rows show only the name, while CARD rows also fill the work mode, description and
        // photo.
        if (itemViewType == ItemViewType.CARD) {
            holder.tvName.setText(city.getProjectName());

            // Optional fields are hidden when null or empty and made visible otherwise, so a
            // recycled card doesn't keep the visibility set for an earlier city.
            if (city.getModeOfOperation() != null && !city.getModeOfOperation().isEmpty()) {
                holder.tvWorkMode.setVisibility(View.VISIBLE);
                holder.tvWorkMode.setText(city.getModeOfOperation());
            } else
                holder.tvWorkMode.setVisibility(View.GONE);

            if (city.getDescription() != null && !city.getDescription().isEmpty()) {
                holder.tvDescription.setVisibility(View.VISIBLE);
                holder.tvDescription.setText(city.getDescription());
            } else
                holder.tvDescription.setVisibility(View.GONE);

            if (city.getImage() != null && !city.getImage().isEmpty()) {
                holder.ivPhoto.setVisibility(View.VISIBLE);
                Glide.with(holder.itemView)
                        .load(city.getImage())
                        .into(holder.ivPhoto);
            } else
                holder.ivPhoto.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return citiesFiltered.size();
    }

    /**
     * Replaces both lists and drops any earlier filter result; a query only applies to the new
     * data after the filter runs again.
     */
    public void updateData(List<CityApp> cities) {
        this.cities = cities;
        this.citiesFiltered = cities;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // фильтр работает в фоновом потоке: список адаптера меняет только publishResults
                FilterResults filterResults = new FilterResults();
                // An empty query publishes the source list itself rather than a copy.
                if (charString.isEmpty()) {
                    filterResults.values = cities;
                } else {
                    List<CityApp> filteredList = new ArrayList<>();
                    for (CityApp item : cities) {
                        // Case-insensitive substring match on the project name: the query "piz"
                        // matches "Pizza House" but not "Sushi Bar".
                        if (item.getProjectName().toLowerCase().contains(charString.toLowerCase()))
                            filteredList.add(item);
                    }
                    filterResults.values = filteredList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread and assigns before notifyDataSetChanged, so counting and
                // binding both read the new list.
                citiesFiltered = (List<CityApp>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvWorkMode;
        private TextView tvDescription;
        private ImageView ivPhoto;

        private ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvWorkMode = itemView.findViewById(R.id.tvWorkMode);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
            tvName.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            // The SIMPLE layout holds a divider and an icon, and the CARD layout holds a card
            // container, so each branch looks up only views from its own layout.
            if (itemViewType == ItemViewType.SIMPLE) {
                itemView.findViewById(R.id.viewDivider).setBackgroundColor(ColorManager.getDividerColor());
                ImageView iv = itemView.findViewById(R.id.imageView);
                iv.setColorFilter(ColorManager.getDividerColor());
            } else if (itemViewType == ItemViewType.CARD) {
                tvWorkMode.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
                tvDescription.setTextColor(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));
                MaterialCardView card = itemView.findViewById(R.id.layoutCard);
                card.setCardBackgroundColor(ColorManager.getBackgroundColor(itemView.getContext()));
            }
            itemView.setOnClickListener((View view) -> {
                // The position is read when tapped and ignored when it is NO_POSITION, so the item
                // comes from the current filtered list.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(citiesFiltered.get(getAdapterPosition()));
            });
        }
    }

}
