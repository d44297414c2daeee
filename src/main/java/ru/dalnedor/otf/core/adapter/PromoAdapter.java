/*
 * Shows StockItem promos as rounded images in a RecyclerView. The constructor computes one target
 * image width from the screen width. onBindViewHolder loads each promo's image URL with Glide at
 * that width, or clears the image when the URL is empty. Taps go to a listener given through
 * setListener, which may be set after construction.
 */
package ru.dalnedor.otf.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.StockItem;

public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.ViewHolder> {

    private Context context;
    private List<StockItem> promos;
    private ListClickListener<StockItem> promoListener;
    private int imageWidth;

    public PromoAdapter(Context context, List<StockItem> promos) {
        this.context = context;
        this.promos = promos;
        // The context must be an Activity, because it is cast here to look up the screen width.
        int screenWidth = Utils.getScreenWidth((Activity) context);
        // Three quarters of the screen width, dividing first: a 1080 px screen gives (1080 / 4) *
        // 3 = 810, and 1081 px gives the same 810.
        imageWidth = (screenWidth / 4) * 3;
    }

    @Override
    public PromoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_promo, parent, false);
        Log.d("otf", "begin onCreateViewHolder");
        return new ViewHolder(view);
    }

    public void setListener(ListClickListener<StockItem> promoListener) {
        this.promoListener = promoListener;
    }

    @Override
    public void onBindViewHolder(PromoAdapter.ViewHolder holder, int position) {
        StockItem promo = promos.get(position);
        // An empty URL skips loading; getImgUrl must not return null, since isEmpty is called on
        // it directly.
        if (!promo.getImgUrl().isEmpty())
            Glide.with(context)
                    .load(promo.getImgUrl())
                    .transform(new RoundedCorners((int) holder.itemView.getContext().getResources().getDimension(R.dimen.corner_radius)))
                    .override(imageWidth, 10)
                    .into(holder.ivImage);
        else
            Glide.with(context).clear(holder.ivImage); // строка могла показывать картинку другой акции

        // The listener field is read at tap time, so a listener set after binding still gets
        // clicks; with none set the tap does nothing.
        holder.itemView.setOnClickListener((View view) -> {
            if (promoListener != null)
                promoListener.onItemClick(promo);
        });
    }

    @Override
    public int getItemCount() {
        return promos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivImage;

        private ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
        }
    }

}
