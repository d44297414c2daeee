/*
 * Lists menu pages from a LinkedHashMap that maps an integer key to a title, keeping the map's
 * insertion order as row order. Binding shows the title for a row, and a tap reports that row's
 * integer key to the ListClickListener. Both paths turn a row position into a key by copying the
 * key set into a list and indexing it.
 */
package ru.dalnedor.otf.core.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.settings.ColorManager;

/**
 * Адаптер для обработки страниц меню. Обрабатывает листинг со всеми
 * доступными страницами в самом меню
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
    /**
     * Iteration order of this map is row order, and the keys are what the listener receives on
     * click.
     */
    private LinkedHashMap<Integer, String> items; // Предметы для листинга
    private ListClickListener<Integer> listener; // Интерфейс обработки действий по клику

    /**
     * Создает адаптер для списка пунктов меню
     * @param items переданные предметы
     * @param listener интерфейс обработки действий по клику
     */
    public MenuAdapter(LinkedHashMap<Integer, String> items, ListClickListener<Integer> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The text size is forced to 22sp on every bind, overriding the size from the layout.
        holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        // The position is mapped to a key through a copy of the key set. For example, with keys 5,
        // 2, 9, position 1 gives key 2 and its title.
        holder.tvName.setText(items.get(new ArrayList<>(items.keySet()).get(position)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private View viewDivider;

        private ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            itemView.setOnClickListener(v -> {
                // getAdapterPosition() is read at click time, so the key matches the row's current
                // place in the list.
                listener.onItemClick(new ArrayList<>(items.keySet()).get(getAdapterPosition()));
            });
            tvName.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            viewDivider.setBackgroundColor(ColorManager.getDividerColor());
        }
    }
}
