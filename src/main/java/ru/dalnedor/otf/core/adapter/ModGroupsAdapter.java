/*
 * Shows each modifier group as a titled row holding a nested list of its modifiers built by
 * ModsAdapter, and computes selection totals across all groups. Each group is a Pair of its
 * ModGroupItem and its ModItem list. Those ModItem objects are shared with the nested adapters, so
 * changes there are read here. The adapter passes itself to ModsAdapter as a
 * ModGroupNotifyListener. notifyGroup then rebinds the matching row, which refreshes the
 * remaining-count label and rebuilds the nested adapter. A ModItem counts as chosen when it is
 * flagged selected or its count is above zero.
 */
package ru.dalnedor.otf.core.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.listener.ModGroupNotifyListener;
import ru.dalnedor.otf.core.model.ModGroupItem;
import ru.dalnedor.otf.core.model.ModItem;
import ru.dalnedor.otf.core.model.SimpleModItem;
import ru.dalnedor.otf.core.settings.ColorManager;

/**
 * Адаптер для обработки модификаторов товаров. Обрабатывает все модификаторы товара
 */
public class ModGroupsAdapter extends RecyclerView.Adapter<ModGroupsAdapter.ViewHolder> implements ModGroupNotifyListener {
    private List<Pair<ModGroupItem, List<ModItem>>> groups; // Список всех групп модификаторов
    private ListClickListener<ModItem> listener; // Интерфейс для работы с действиями по клику
    private RecyclerView.RecycledViewPool recycledViewPool; // Общий пул представлений для вложенных списков модификаторов

    /**
     * Создает адаптер для списка групп модификаторов
     * @param groups групы
     * @param listener интерфейс для обработки действий клика
     */
    public ModGroupsAdapter(List<Pair<ModGroupItem, List<ModItem>>> groups, ListClickListener<ModItem> listener) {
        this.groups = groups;
        this.listener = listener;
        // Created once per adapter so the nested modifier lists of all group rows reuse views from
        // one pool.
        this.recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    // Типы выбора модификаторов в группе

    public final static int COUNTER = 1;
    /**
     * Codes compared with ModGroupItem.getSelectionType(). In this class only COUNTER and
     * CHECKBOX_2 are tested, to decide whether the remaining-count label appears.
     */
    public final static int CHECKBOX = 2;
    public final static int COUNTER_ONE_INGREDIENT = 3;
    public final static int RADIOBUTTON = 4;
    public final static int CHECKBOX_2 = 5;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_group, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ModGroupItem group = groups.get(position).first;
        if(group.isRequired()) {
            holder.tvName.setText(group.getName()+"*");
        } else {
            holder.tvName.setText(group.getName());
        }

        // The description line is hidden when the text is null or empty, so the row collapses
        // instead of leaving a blank line.
        if(group.getDescription() != null && !group.getDescription().isEmpty()) {
            holder.tvDescription.setVisibility(View.VISIBLE);
            holder.tvDescription.setText(group.getDescription());
        } else {
            holder.tvDescription.setVisibility(View.GONE);
        }

        holder.rvMods.setRecycledViewPool(recycledViewPool);
        holder.rvMods.setHasFixedSize(true);

        // The remaining count is shown only for COUNTER or CHECKBOX_2 groups with a positive
        // maximum. For example, a maximum of 3 with 2 counted selections shows "Можно выбрать: 1".
        if ((group.getSelectionType() == COUNTER || group.getSelectionType() == CHECKBOX_2) && group.getMaxCountMod() > 0) {
            holder.tvLeftCount.setVisibility(View.VISIBLE);
            holder.tvLeftCount.setText("Можно выбрать: "+(group.getMaxCountMod()-getSelectedModsCountFromGroup(group.getId())));
        } else {
            holder.tvLeftCount.setVisibility(View.GONE);
        }

        // Passing this as the notify listener lets the nested adapter trigger notifyGroup, which
        // rebinds this row and recalculates its counter.
        holder.rvMods.setAdapter(new ModsAdapter(group, groups.get(position).second, listener, this));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvDescription;
        private TextView tvLeftCount;
        private RecyclerView rvMods;
        private LinearLayout layoutTitle;

        private ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvLeftCount = itemView.findViewById(R.id.tvLeftCount);
            rvMods = itemView.findViewById(R.id.rvMods);
            layoutTitle = itemView.findViewById(R.id.layoutTitle);

            rvMods.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            // Change animations are turned off so notifyItemChanged on a modifier redraws it in
            // place without a cross-fade.
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator)rvMods.getItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);
            tvDescription.setTextColor(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));
            layoutTitle.setBackgroundColor(ColorManager.getDividerColor());
            tvName.setTextColor(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));
            tvLeftCount.setTextColor(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));
        }
    }

    /**
     * Возвращает количество выбранных модификаторов в группе
     * @param groupID идентификатор группы
     * @return количество выбранных модификаторов
     */
    public int getSelectedModsCountFromGroup(int groupID) {
        // Counted items add their count, and items with no count but the selected flag add one.
        // For example, counts 2, 0 (selected) and 0 (not selected) give 3.
        int count = 0;
        for(Pair<ModGroupItem, List<ModItem>> pair : groups) {
            // Every pair with a matching id is summed, not just the first.
            if(pair.first.getId() != groupID) continue;
            for(ModItem modItem : pair.second) {
                if(modItem.getCount() > 0) {
                    count+=modItem.getCount();
                } else if(modItem.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Возвращает список выбранных модификаторов
     * @return выбранные модификаторы
     */
    public List<SimpleModItem> getSelectedMods() {
        // Collects chosen modifiers from all groups in group order, then item order, wrapping each
        // one in a SimpleModItem.
        List<SimpleModItem> selectedItems = new ArrayList<>();
        for(Pair<ModGroupItem, List<ModItem>> pair : groups) {
            for(ModItem modItem : pair.second) {
                if(modItem.isSelected() || modItem.getCount() > 0) {
                    selectedItems.add(new SimpleModItem(modItem));
                }
            }
        }
        return selectedItems;
    }

    /**
     * Возвращает выбранные модификаторы из группы
     * @param groupID идентификатор группы
     * @return список выбранных моификаторов
     */
    public List<SimpleModItem> getSelectedModsInGroup(int groupID) {
        List<SimpleModItem> selectedItems = new ArrayList<>();
        for(Pair<ModGroupItem, List<ModItem>> pair : groups) {
            // Uses the same filter as getSelectedMods, limited to pairs whose group id matches.
            if(pair.first.getId() == groupID) {
                for(ModItem modItem : pair.second) {
                    if(modItem.isSelected() || modItem.getCount() > 0) {
                        selectedItems.add(new SimpleModItem(modItem));
                    }
                }
            }
        }
        return selectedItems;
    }

    /**
     * Расчет цены по выбранным модификаторам
     * @return цена
     */
    public float getSelectedModsPrice() {
        float priceSelectedMods = 0;
        for(Pair<ModGroupItem, List<ModItem>> pair : groups) {
            for (ModItem modItem : pair.second) {
                if ((modItem.isSelected() || modItem.getCount() > 0)) {
                    // Each chosen item adds its price times its count, e.g. price 50 with count 2
                    // adds 100. An item that is only flagged selected with count 0 adds nothing.
                    priceSelectedMods += modItem.getPrice() * modItem.getCount();
                }
            }
        }
        return priceSelectedMods;
    }

    /**
     *  Расчет размера процентных скидок
     * @return размер скидки
     */
    public float getDiscountPercent() {
        // Sums parent-product discount times count for chosen items whose discount type is "1" and
        // whose discount is positive. For example, a discount of 10 with count 3 adds 30.
        float discountSum = 0;
        for(Pair<ModGroupItem, List<ModItem>> pair : groups) {
            for (ModItem modItem : pair.second) {
                if (modItem.isSelected() || modItem.getCount() > 0) {
                    if (modItem.getParentProductDiscount() > 0)
                        if (modItem.getParentProductDiscountType().equals("1")) {
                            discountSum+=modItem.getParentProductDiscount() * modItem.getCount();
                        }
                }
            }
        }
        return discountSum;
    }

    /**
     * Расчет суммы скидок
     * @return размер скидки
     */
    public float getDiscountSum() {
        // Same as getDiscountPercent, but only for items whose discount type is "2".
        float discountSum = 0;
        for(Pair<ModGroupItem, List<ModItem>> pair : groups) {
            for (ModItem modItem : pair.second) {
                if (modItem.isSelected() || modItem.getCount() > 0) {
                    if (modItem.getParentProductDiscount() > 0)
                        if (modItem.getParentProductDiscountType().equals("2")) {
                            discountSum+=modItem.getParentProductDiscount() * modItem.getCount();
                        }
                }
            }
        }
        return discountSum;
    }

    @Override
    public void notifyGroup(int groupId) {
        // Maps the group id to its row position and asks the RecyclerView to rebind that single
        // row.
        notifyItemChanged(getGroupPositionByID(groupId));
    }

    /**
     * Linear search over the groups, returning the first matching index. It falls back to position
     * 0 when no group has the id.
     */
    private int getGroupPositionByID(int groupId) {
        for(int i = 0 ; i < groups.size(); i++) {
            if(groups.get(i).first.getId() == groupId) {
                return i;
            }
        }
        return 0;
    }
}
