/*
 * Lets the user choose one pickup point from a list shown as radio-button rows. The choice is kept
 * as selectedPointID rather than as a position, and each click rebinds every row so only the point
 * with that id is checked. getSelectedPoint maps the id back to a point.
 */
package ru.dalnedor.otf.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.PointSelfDelivery;
import ru.dalnedor.otf.core.settings.ColorManager;

public class PickupPointSelectableAdapter extends RecyclerView.Adapter<PickupPointSelectableAdapter.ViewHolder> {

    private List<PointSelfDelivery> points;
    /**
     * Id of the chosen point. If it matches no point, no row is checked and getSelectedPoint
     * returns null.
     */
    private int selectedPointID;

    private ListClickListener<PointSelfDelivery> listener;

    public PickupPointSelectableAdapter(List<PointSelfDelivery> points, int selectedPointID,
                                        ListClickListener<PointSelfDelivery> listener) {
        this.points = points;
        this.selectedPointID = selectedPointID;
        this.listener = listener;
        // Stable ids come from getItemId, so point ids must be unique within the list. The call
        // sits in the constructor, before the adapter is attached.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public PickupPointSelectableAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                      int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pickup_point_selectable, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private View viewDivider;
        private AppCompatRadioButton radioButton;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            radioButton = itemView.findViewById(R.id.radioButton);

            tvName.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));

            viewDivider.setBackgroundColor(ColorManager.getDividerColor());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PickupPointSelectableAdapter.ViewHolder holder,
                                 final int position) {
        PointSelfDelivery point = points.get(position);
        holder.tvName.setText(point.getName());

        holder.radioButton.setChecked(point.getId() == selectedPointID);

        // Row clicks and radio-button clicks do the same thing. They store the new id, rebind
        // every row so the previously checked button clears, then tell the listener if one is set.
        holder.itemView.setOnClickListener(view -> {
            selectedPointID = point.getId();
            notifyItemRangeChanged(0, points.size());
            if (listener != null) {
                listener.onItemClick(point);
            }
        });

        holder.radioButton.setOnClickListener(view -> {
            selectedPointID = point.getId();
            notifyItemRangeChanged(0, points.size());
            if (listener != null) {
                listener.onItemClick(point);
            }
        });

        // The divider is hidden only on the last row. For example, with three points, rows 0 and 1
        // show it and row 2 does not.
        if (position < points.size() - 1) {
            holder.viewDivider.setVisibility(View.VISIBLE);
        } else {
            holder.viewDivider.setVisibility(View.GONE);
        }
    }

    public PointSelfDelivery getSelectedPoint() {
        // Linear search that returns the first point whose id matches, or null after the loop if
        // none does.
        for (PointSelfDelivery point : points) {
            if (point.getId() == selectedPointID) {
                return point;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return points.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return points.size();
    }
}
