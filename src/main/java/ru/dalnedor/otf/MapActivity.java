/*
 * Lists pickup points from Repository; a tap opens PickupPointFragment as a dialog for that point,
 * and when the dialog reports a choice the point is stored in App's basket and the main screen
 * starts in a cleared task. The extras of this screen's intent are forwarded to MainActivity,
 * which reads notification action data from its own intent. The activity is the dialog's selection
 * listener and registers itself again after recreation.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.PointSelfDelivery;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.fragment.PickupPointFragment;

/**
 * Выбор пункта самовывоза при старте. Карты в приложении нет, поэтому пункты показаны списком.
 */
public class MapActivity extends LifecycleControlActivity
        implements PickupPointFragment.PickupPointSelectionListener {

    private static final String TAG = "OTF_MapActivity";

    /**
     * One tag both shows the dialog and finds it again after recreation.
     */
    private static final String TAG_PICKUP_POINT = "pickup_point";

    private FrameLayout layout;
    private RecyclerView rvPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        layout = findViewById(R.id.layout);
        rvPoints = findViewById(R.id.rvPoints);

        getSupportActionBar().setTitle("Пункты самовывоза");
        setColors();

        // The method reference is the row click listener, so each tap goes to showPickupPoint with
        // that row's point.
        rvPoints.setAdapter(new PointsAdapter(Repository.getPointsSelfDelivery(), this::showPickupPoint));

        // после пересоздания экрана открытый пункт должен снова сообщать о выборе сюда
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_PICKUP_POINT);
        if (fragment instanceof PickupPointFragment) {
            ((PickupPointFragment) fragment).setPickupPointSelectionListener(this);
        }
    }

    private void showPickupPoint(PointSelfDelivery point) {
        // The dialog receives only the point's id.
        PickupPointFragment fragment = PickupPointFragment.newInstance(point.getId());
        // The listener is set before show so a choice made in this dialog reaches
        // onPickupPointSelected.
        fragment.setPickupPointSelectionListener(this);
        fragment.show(getSupportFragmentManager(), TAG_PICKUP_POINT);
    }

    @Override
    public void onPickupPointSelected(PointSelfDelivery pointSelfDelivery) {
        Log.d(TAG, "Выбран пункт самовывоза: " + pointSelfDelivery.getName());
        App.getBasket().setPickupPoint(pointSelfDelivery);

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back on the main screen does not
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Forwarding keeps action_type and action_id, which MainActivity reads from its intent.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    private void setColors() {
        Utils.setActionBarColors(this, false);

        layout.setBackgroundColor(ColorManager.getBackgroundColor(this));
    }

    /** Список пунктов самовывоза: название и адрес */
    private static class PointsAdapter extends RecyclerView.Adapter<PointsAdapter.ViewHolder> {

        private final List<PointSelfDelivery> points;
        private final ListClickListener<PointSelfDelivery> listener;

        PointsAdapter(List<PointSelfDelivery> points, ListClickListener<PointSelfDelivery> listener) {
            // The list is stored as passed in, with no copy made here.
            this.points = points;
            this.listener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pickup_point, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            PointSelfDelivery point = points.get(position);
            holder.tvName.setText(point.getName());
            String address = point.getAddress();
            // Rows with a null or empty address show only the name.
            if (address != null && !address.isEmpty()) {
                holder.tvAddress.setVisibility(View.VISIBLE);
                holder.tvAddress.setText(address);
            } else {
                holder.tvAddress.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return points.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvName;
            private final TextView tvAddress;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tvName);
                tvAddress = itemView.findViewById(R.id.tvAddress);
                View viewDivider = itemView.findViewById(R.id.viewDivider);

                // Colors depend on no position, so they are set once per holder rather than on
                // each bind.
                tvName.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
                tvAddress.setTextColor(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));
                viewDivider.setBackgroundColor(ColorManager.getDividerColor());

                itemView.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    // The position is NO_POSITION while the row is being removed or laid out anew;
                    // such taps are ignored instead of reading an invalid index.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(points.get(position));
                    }
                });
            }
        }
    }
}
