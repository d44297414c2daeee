/*
 * Shows the modifiers of one modifier group as a list whose rows are all counters, radio buttons
 * or checkboxes, chosen by the group's selection type. Each click handler writes the new count and
 * selected flag straight into the shared ModItem objects, then reports through notifyGroup with
 * the group id and through the click listener. getSelectedModsCurrent sums counts across the whole
 * group, and both the counter and the CHECKBOX_2 limit compare that sum to the group maximum.
 * Divider colors are set in the row constructors and set again in onBindViewHolder, where the
 * row's position is known.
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
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.CheckBoxOTF;
import ru.dalnedor.otf.core.component.number_picker.NumberPicker;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.listener.ModGroupNotifyListener;
import ru.dalnedor.otf.core.model.ModGroupItem;
import ru.dalnedor.otf.core.model.ModItem;
import ru.dalnedor.otf.core.settings.ColorManager;

public class ModsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Modifiers of the group, stored as passed in. Click handlers change their count and selected
     * flags in place, and getItemCount and the last-row divider test depend on its size.
     */
    private List<ModItem> modItems;

    /**
     * Receives the changed ModItem after each accepted click. The counter path checks it for null,
     * while the radio and checkbox paths call it directly, so those groups need a non-null
     * listener.
     */
    private ListClickListener<ModItem> listener;
    /**
     * Called with the group id after every accepted change in all three row kinds. It is not
     * called when a press is ignored or a check is refused.
     */
    private ModGroupNotifyListener modGroupNotifyListener;

    /**
     * Package-private, so only code in this package creates it. All four references are stored as
     * given, and the list is not copied.
     */
    ModsAdapter(ModGroupItem group, List<ModItem> modItems, ListClickListener<ModItem> listener,
                ModGroupNotifyListener modGroupNotifyListener) {
        this.modItems = modItems;
        this.group = group;
        this.listener = listener;
        this.modGroupNotifyListener = modGroupNotifyListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // COUNTER and COUNTER_ONE_INGREDIENT share the counter layout, and CHECKBOX and CHECKBOX_2
        // share the checkbox layout. Any other selection type also gets a checkbox row, but the
        // switch in onBindViewHolder has no case for it, so such a row only gets its divider
        // colored.
        switch (viewType) {
            case ModGroupsAdapter.COUNTER:
            case ModGroupsAdapter.COUNTER_ONE_INGREDIENT:
                return new ViewHolderCount(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mod_count, parent, false));
            case ModGroupsAdapter.RADIOBUTTON:
                return new ViewHolderRB(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mod_rb, parent, false));
            case ModGroupsAdapter.CHECKBOX:
            case ModGroupsAdapter.CHECKBOX_2:
                return new ViewHolderCB(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mod_cb, parent, false));
            default:
                return new ViewHolderCB(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mod_cb, parent, false));
        }
    }

    /**
     * Adds getCount over every modifier in the group, not only the checked ones. For counts 2, 0
     * and 1 it returns 3.
     */
    private int getSelectedModsCurrent() {
        int modsCurrentlySelected = 0;
        for (ModItem modItem : modItems) {
            modsCurrentlySelected += modItem.getCount();
        }
        return modsCurrentlySelected;
    }

    /**
     * Row for counter groups: name, optional description, optional price, and a NumberPicker bound
     * to the item's count.
     */
    private class ViewHolderCount extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvDescription;
        private TextView tvPrice;
        private NumberPicker numberPicker;
        private View viewDivider;

        private ViewHolderCount(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            numberPicker = itemView.findViewById(R.id.numberPicker);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            tvName.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvPrice.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvDescription.setTextColor(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));

            // Divider color chosen at construction time. onBindViewHolder overwrites it for the
            // row's real position on every bind.
            if (getAdapterPosition() == modItems.size() - 1) {
                viewDivider.setBackgroundColor(ColorManager.getBackgroundColor(itemView.getContext()));
            } else {
                viewDivider.setBackgroundColor(ColorManager.getDividerColor());
            }
        }
    }

    /**
     * Row for single-choice groups. The item name is the radio button's own text, so there is no
     * separate name view.
     */
    private class ViewHolderRB extends RecyclerView.ViewHolder {

        private TextView tvDescription;
        private AppCompatRadioButton radioButton;
        private TextView tvPrice;
        private View viewDivider;

        private ViewHolderRB(@NonNull View itemView) {
            super(itemView);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            radioButton = itemView.findViewById(R.id.radioButton);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            radioButton.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvPrice.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvDescription.setTextColor(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));

            if (getAdapterPosition() == modItems.size() - 1) {
                viewDivider.setBackgroundColor(ColorManager.getBackgroundColor(itemView.getContext()));
            } else {
                viewDivider.setBackgroundColor(ColorManager.getDividerColor());
            }
        }
    }

    /**
     * Row for multi-choice groups, using CheckBoxOTF with the item name as its text.
     */
    private class ViewHolderCB extends RecyclerView.ViewHolder {

        private TextView tvDescription;
        private CheckBoxOTF checkBox;
        private TextView tvPrice;
        private View viewDivider;

        private ViewHolderCB(@NonNull View itemView) {
            super(itemView);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            checkBox = itemView.findViewById(R.id.checkBox);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            checkBox.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvPrice.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvDescription.setTextColor(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));

            if (getAdapterPosition() == modItems.size() - 1) {
                viewDivider.setBackgroundColor(ColorManager.getBackgroundColor(itemView.getContext()));
            } else {
                viewDivider.setBackgroundColor(ColorManager.getDividerColor());
            }
        }
    }

    // Тип представления определяется типом выбора группы модификаторов
    @Override
    public int getItemViewType(int position) {
        return group.getSelectionType();
    }

    /**
     * Supplies the selection type that sets every row's view type, the price display flag, the
     * group-wide maximum, and the id sent through notifyGroup.
     */
    private ModGroupItem group;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ModItem modItem = modItems.get(position);
        // в конструкторе строки позиция ещё неизвестна: разделитель последней строки красим здесь
        holder.itemView.findViewById(R.id.viewDivider).setBackgroundColor(position == modItems.size() - 1
                ? ColorManager.getBackgroundColor(holder.itemView.getContext()) : ColorManager.getDividerColor());
        // Every row shares one view type, so every holder this adapter creates is cast to the same
        // class here.
        switch (getItemViewType(position)) {
            case ModGroupsAdapter.COUNTER:
            case ModGroupsAdapter.COUNTER_ONE_INGREDIENT: {
                ViewHolderCount modificatorHolder = (ViewHolderCount) holder;
                modificatorHolder.tvName.setText(modItem.getName());
                // An empty or null description hides the view with GONE. This also keeps a
                // recycled row from showing an earlier item's text.
                if (modItem.getDescription() != null && !modItem.getDescription().isEmpty()) {
                    modificatorHolder.tvDescription.setVisibility(View.VISIBLE);
                    modificatorHolder.tvDescription.setText(modItem.getDescription());
                } else {
                    modificatorHolder.tvDescription.setVisibility(View.GONE);
                }

                // Counter rows remove the price view when prices are off. Radio and checkbox rows
                // keep the view and set it to empty text instead.
                if (group.isDisplayPrice()) {
                    modificatorHolder.tvPrice.setVisibility(View.VISIBLE);
                    modificatorHolder.tvPrice.setText(Utils.formatMoney(modItem.getPrice()));
                } else {
                    modificatorHolder.tvPrice.setVisibility(View.GONE);
                }

                // The picker starts from the stored count. Its listeners are replaced on each bind
                // so that they capture the currently bound modItem.
                modificatorHolder.numberPicker.setValue(modItem.getCount());

                modificatorHolder.numberPicker.setOnIncreaseClickListener(view -> {

                    int modsCurrentlySelected = getSelectedModsCurrent();

                    // Two limits apply: the item's own maxCount and the room left in the group.
                    // Example: with a group max of 3 and counts 2 and 1 already chosen, 3 - 3 = 0,
                    // so the press is ignored even if this item is under its own max.
                    if (modificatorHolder.numberPicker.getValue() < modItem.getMaxCount()
                            && group.getMaxCountMod() - modsCurrentlySelected > 0) {
                        modificatorHolder.numberPicker.increment();
                        // The count is read back from the picker after increment, so the model and
                        // the view hold the same number.
                        modItem.setCount(modificatorHolder.numberPicker.getValue());

                        modGroupNotifyListener.notifyGroup(group.getId());

                        if (listener != null) {
                            listener.onItemClick(modItem);
                        }
                    }
                });

                modificatorHolder.numberPicker.setOnDecreaseClickListener(view -> {
                    // Only the zero floor is checked. There is no lower group limit on this path.
                    if (modificatorHolder.numberPicker.getValue() > 0) {
                        modificatorHolder.numberPicker.decrement();
                        modItem.setCount(modificatorHolder.numberPicker.getValue());

                        modGroupNotifyListener.notifyGroup(group.getId());

                        if (listener != null) {
                            listener.onItemClick(modItem);
                        }
                    }
                });
            }
            break;
            case ModGroupsAdapter.RADIOBUTTON: {
                ViewHolderRB modificatorHolder = (ViewHolderRB) holder;
                modificatorHolder.radioButton.setText(modItem.getName());
                if (modItem.getDescription() != null && !modItem.getDescription().isEmpty()) {
                    modificatorHolder.tvDescription.setVisibility(View.VISIBLE);
                    modificatorHolder.tvDescription.setText(modItem.getDescription());
                } else {
                    modificatorHolder.tvDescription.setVisibility(View.GONE);
                }

                if (group.isDisplayPrice()) {
                    modificatorHolder.tvPrice.setText(Utils.formatMoney(modItem.getPrice()));
                } else {
                    modificatorHolder.tvPrice.setText("");
                }

                // The checked state comes from isSelected, not from the count that checkbox rows
                // use.
                modificatorHolder.radioButton.setChecked(modItem.isSelected());
                // Row clicks and radio-button clicks run the same selection. The item at the bound
                // position is selected with count 1, and every other item is cleared to count 0.
                // position is the value captured at bind time. Other rows' radio buttons show the
                // new state only after they are bound again.
                modificatorHolder.itemView.setOnClickListener(view -> {
                    for (int i = 0; i < modItems.size(); i++) {
                        if (i == position) {
                            modItems.get(i).setSelected(true);
                            modItems.get(i).setCount(1);
                        } else {
                            modItems.get(i).setSelected(false);
                            modItems.get(i).setCount(0);
                        }
                    }
                    // On this path the listener is called before notifyGroup, the reverse of the
                    // counter and checkbox paths.
                    listener.onItemClick(modItem);
                    modGroupNotifyListener.notifyGroup(group.getId());
                });
                modificatorHolder.radioButton.setOnClickListener(view -> {
                    for (int i = 0; i < modItems.size(); i++) {
                        if (i == position) {
                            modItems.get(i).setSelected(true);
                            modItems.get(i).setCount(1);
                        } else {
                            modItems.get(i).setSelected(false);
                            modItems.get(i).setCount(0);
                        }
                    }
                    listener.onItemClick(modItem);
                    modGroupNotifyListener.notifyGroup(group.getId());
                });
            }
            break;
            case ModGroupsAdapter.CHECKBOX:
            case ModGroupsAdapter.CHECKBOX_2: {
                ViewHolderCB modificatorHolder = (ViewHolderCB) holder;
                modificatorHolder.checkBox.setText(modItem.getName());
                if (modItem.getDescription() != null && !modItem.getDescription().isEmpty()) {
                    modificatorHolder.tvDescription.setVisibility(View.VISIBLE);
                    modificatorHolder.tvDescription.setText(modItem.getDescription());
                } else {
                    modificatorHolder.tvDescription.setVisibility(View.GONE);
                }

                if (group.isDisplayPrice()) {
                    modificatorHolder.tvPrice.setText(Utils.formatMoney(modItem.getPrice()));
                } else {
                    modificatorHolder.tvPrice.setText("");
                }

                modificatorHolder.checkBox.setOnCheckedChangeListener(null); // иначе setChecked вызовет слушатель прежнего модификатора
                // The checked state is derived from count > 0, so an item with count 2 still shows
                // as checked.
                modificatorHolder.checkBox.setChecked(modItem.getCount() > 0);

                // A CHECKBOX_2 group with a positive max refuses a new check once the group total
                // reaches that max. Example: with max 2 and two items at count 1, the total 2 >=
                // 2, so the third box is unchecked again and the method returns before storing
                // anything. A max of 0, or a plain CHECKBOX group, has no limit.
                modificatorHolder.checkBox.setOnCheckedChangeListener((view, isChecked) -> {
                    // группа с надписью «Можно выбрать»: сверх максимума не отмечаем
                    if (isChecked && group.getSelectionType() == ModGroupsAdapter.CHECKBOX_2
                            && group.getMaxCountMod() > 0 && getSelectedModsCurrent() >= group.getMaxCountMod()) {
                        view.setChecked(false);
                        return;
                    }
                    // Checking sets count 1 and unchecking sets 0, so a checkbox item never adds
                    // more than one to the group total.
                    if (isChecked) {
                        modItem.setSelected(true);
                        modItem.setCount(1);
                    } else {
                        modItem.setSelected(false);
                        modItem.setCount(0);
                    }
                    modGroupNotifyListener.notifyGroup(group.getId());
                    listener.onItemClick(modItem);
                });
            }
            break;
        }
    }

    @Override
    public int getItemCount() {
        return modItems.size();
    }
}
