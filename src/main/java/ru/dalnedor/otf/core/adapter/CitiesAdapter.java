/*
 * Lists cities in a RecyclerView and narrows them with a case-insensitive substring match on the
 * name. Two references are kept: cities is the full source, and citiesFiltered is what rows show
 * and clicks read. Both point to the same list until a filter result replaces citiesFiltered. The
 * Filter computes matches in performFiltering and swaps the visible list in publishResults.
 * updateData resets both references, which drops any active filter.
 */
package ru.dalnedor.otf.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.City;
import ru.dalnedor.otf.core.settings.ColorManager;

public class CitiesAdapter extends RecyclerView.Adapter<CitiesAdapter.ViewHolder> implements Filterable {

    private List<City> cities;
    /**
     * The list rows bind from and clicks read; it is either the source list itself or a filter
     * result built from it.
     */
    private List<City> citiesFiltered;
    private ListClickListener<City> listener;

    public CitiesAdapter(List<City> cities, ListClickListener<City> listener) {
        this.cities = cities;
        // The adapter starts unfiltered, so the visible list is the source list itself.
        this.citiesFiltered = cities;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvName.setText(citiesFiltered.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return citiesFiltered.size();
    }

    /**
     * New data drops the current filter and the query is not applied again, so a caller with an
     * active search must run the filter again afterwards.
     */
    public void updateData(List<City> cities) {
        this.cities = cities;
        this.citiesFiltered = this.cities;

        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // фильтр работает в фоновом потоке: список адаптера меняет только publishResults
                FilterResults filterResults = new FilterResults();
                // An empty query returns the full source list. Otherwise each name is matched as a
                // substring with both sides lowercased in the default locale; e.g. "SK" keeps Omsk
                // and Tomsk and drops Kazan.
                if (charString.isEmpty()) {
                    filterResults.values = cities;
                } else {
                    List<City> filteredList = new ArrayList<>();
                    for (City city : cities) {
                        if (city.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(city);
                        }
                    }
                    filterResults.values = filteredList;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults filterResults) {
                // Swapping the reference here, not in performFiltering, keeps the list that rows
                // read unchanged until results reach publishResults.
                citiesFiltered = (List<City>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private View viewDivider;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            viewDivider = itemView.findViewById(R.id.viewDivider);

            tvName.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            viewDivider.setBackgroundColor(ColorManager.getDividerColor());

            itemView.setOnClickListener(v -> {
                // Clicks are skipped when no listener was given, or when the row currently has no
                // adapter position, for example while the data is changing.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(citiesFiltered.get(getAdapterPosition()));
                }
            });
        }
    }

}
