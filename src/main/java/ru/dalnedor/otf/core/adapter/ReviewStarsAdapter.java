/*
 * Draws a fixed row of five stars, highlighting the first rating positions, and lets a tap set the
 * rating. Tapping the star at position p calls setRating(p + 1), which stores the value, rebinds
 * all stars and reports the new rating to the listener.
 */
package ru.dalnedor.otf.core.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.settings.ColorManager;

public class ReviewStarsAdapter extends RecyclerView.Adapter<ReviewStarsAdapter.ViewHolder> {

    private ListClickListener<Integer> listener;
    /**
     * 0 means no star is highlighted; taps give values from 1 to 5.
     */
    private int rating = 0;

    public ReviewStarsAdapter(ListClickListener<Integer> listener) {
        this.listener = listener;
    }

    @Override
    public ReviewStarsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rating_star, parent, false);
        return new ReviewStarsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReviewStarsAdapter.ViewHolder holder, int position) {
        // With rating 3, positions 0 to 2 get the highlight color and positions 3 and 4 the
        // divider color.
        if (position >= rating)
            holder.ivStar.setColorFilter(ColorManager.getDividerColor());
        else
            holder.ivStar.setColorFilter(Color.parseColor("#feba00"));
    }

    public int getRating() {
        return rating;
    }

    /**
     * Each call, whether from a tap or from outside, notifies the listener, which must be non-null
     * because it is called without a check.
     */
    public void setRating(int rating) {
        this.rating = rating;
        notifyDataSetChanged();
        listener.onItemClick(rating);
    }

    @Override
    public int getItemCount() {
        // The star count stays the same whatever the rating is.
        return 5;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivStar;

        private ViewHolder(View itemView) {
            super(itemView);
            ivStar = itemView.findViewById(R.id.ivStar);
            itemView.setOnClickListener((View view) -> {
                setRating(getAdapterPosition() + 1);
            });
        }
    }

}
