/*
 * Lists regions with a radio button on each row and keeps the selection as a region id, not a
 * position. Tapping a row or its radio button stores that row's id, rebinds every row so only the
 * matching one stays checked, then passes the region to the listener. getSelectedRegion maps the
 * stored id back to a Region. Stable ids come from the region ids, so those ids must be unique
 * within the list.
 */
package ru.dalnedor.otf.core.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.settings.ColorManager;

public class RegionsAdapter extends RecyclerView.Adapter<RegionsAdapter.ViewHolder> {

    private ListClickListener<Region> listener;
    private List<Region> regions;
    private int selectedRegionID;

    public RegionsAdapter(List<Region> regions, int selectedRegionID, ListClickListener<Region> listener) {
        this.regions = regions;
        this.listener = listener;
        this.selectedRegionID = selectedRegionID;
        setHasStableIds(true);
    }

    @Override
    public RegionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region, parent, false);
        return new RegionsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RegionsAdapter.ViewHolder holder, int position) {
        Region region = regions.get(position);

        // Resets the typeface on each bind, because a recycled view keeps the style it last had.
        holder.tvName.setTypeface(null, Typeface.NORMAL);
        holder.tvName.setText(region.getName());
        holder.tvDescription.setText(region.getDescription());

        // Checked only when this region's id equals the stored id; if the stored id matches no
        // region, no row is checked.
        holder.radioButton.setChecked(region.getId() == selectedRegionID);

        holder.itemView.setOnClickListener((View view) -> {
            selectedRegionID = region.getId();
            // Every row is rebound, not just the two that changed, because the position of the
            // previously checked row is not stored.
            notifyItemRangeChanged(0, regions.size());

            if (listener != null)
                listener.onItemClick(region);
        });

        holder.radioButton.setOnClickListener((View view) -> {
            selectedRegionID = region.getId();
            notifyItemRangeChanged(0, regions.size());

            if (listener != null)
                listener.onItemClick(region);
        });

        // Hides the divider under the last row only: with three regions, positions 0 and 1 show it
        // and position 2 does not.
        if (position < regions.size() - 1)
            holder.viewDivider.setVisibility(View.VISIBLE);
        else
            holder.viewDivider.setVisibility(View.GONE);
    }

    /**
     * Linear scan that returns the first region with the stored id, or null when none matches, for
     * example when the list is empty.
     */
    public Region getSelectedRegion() {
        for (Region r : regions) {
            if (r.getId() == selectedRegionID)
                return r;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // A position equal to the list size has no item, so it yields NO_ID instead of an
        // out-of-range get.
        if (position == regions.size())
            return RecyclerView.NO_ID;
        return regions.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return regions.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvDescription;
        private View viewDivider;
        private AppCompatRadioButton radioButton;

        private ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            radioButton = itemView.findViewById(R.id.radioButton);
            // Colors are set once per inflated view, not on every bind.
            tvName.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvDescription.setTextColor(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));
            viewDivider.setBackgroundColor(ColorManager.getDividerColor());
        }
    }

}
