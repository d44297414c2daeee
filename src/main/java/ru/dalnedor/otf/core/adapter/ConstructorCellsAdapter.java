/*
 * Shows the cells of one Section as option rows whose control depends on the section's selection
 * mode: counters, radio buttons or check boxes. User input writes straight into the SectionCell
 * objects, setting their selected flag and product count. The whole Section is then handed to the
 * ListClickListener, so the caller reads the new state from the section rather than from the
 * event. Rows read the section's cell list on each call and keep no copy of it.
 */
package ru.dalnedor.otf.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.RadioButtonOTF;
import ru.dalnedor.otf.core.component.number_picker.NumberPicker;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Section;
import ru.dalnedor.otf.core.model.SectionCell;
import ru.dalnedor.otf.core.settings.ColorManager;

public class ConstructorCellsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The single source of rows and of selection state; the adapter changes its cells directly in
     * response to clicks.
     */
    private Section section;
    private ListClickListener<Section> listener;

    public ConstructorCellsAdapter(Section section, ListClickListener<Section> listener) {
        this.section = section;
        this.listener = listener;
    }

    // View types: 1 - counter, 4 - radio button, 5 - check box
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 from getItemViewType, and any other unknown value, falls to the default and gets
        // a check box row.
        switch (viewType) {
            case 4:
                return new ViewHolderRB((LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_rb, parent, false)));
            case 5:
                return new ViewHolderCB((LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_cb, parent, false)));
            case 1:
                return new ViewHolderCount((LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_count, parent, false)));
            default:
                return new ViewHolderCB((LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_cb, parent, false)));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the first cell only, so every row in the section uses the same
        // control. Multiple select with multiple values gives 1 (counter), neither flag gives 4
        // (radio button), and multiple select alone gives 5 (check box). Multiple values without
        // multiple select gives 0.
        SectionCell cell = section.getCellsListOfSection().get(0);
        if (cell.isMultipleSelect() && cell.isMultipleValues()) {
            return 1;
        }
        if (!cell.isMultipleSelect() && !cell.isMultipleValues()) {
            return 4;
        }
        if (cell.isMultipleSelect() && !cell.isMultipleValues()) {
            return 5;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SectionCell cell = section.getCellsListOfSection().get(position);
        int type = getItemViewType(position);
        // в конструкторе строки позиция ещё неизвестна: разделитель последней строки красим здесь
        holder.itemView.findViewById(R.id.viewDivider).setBackgroundColor(position == getItemCount() - 1
                ? ColorManager.getBackgroundColor(holder.itemView.getContext()) : ColorManager.getDividerColor());
        // Listeners are attached again on every bind, so each one captures this bind's position
        // and cell.
        switch (type) {
            case 4:
                ViewHolderRB vhRB = (ViewHolderRB) holder;
                vhRB.radioButton.setText(cell.getName());
                vhRB.tvPrice.setText(Utils.formatMoney(cell.getPrice()));
                vhRB.radioButton.setChecked(cell.isSelected());
                vhRB.itemView.setOnClickListener(v -> {
                    // The tapped cell becomes selected with count 1, and every other cell is
                    // cleared to count 0, so exactly one cell is selected afterwards. Example:
                    // with three cells, tapping row 1 gives selected [false, true, false] and
                    // counts [0, 1, 0]. Rebinding the whole range refreshes every radio button and
                    // the positions the listeners capture.
                    for (int i = 0; i < section.getCellsListOfSection().size(); i++) {
                        if (i == position) {
                            section.getCellsListOfSection().get(i).setSelected(true);
                            section.getCellsListOfSection().get(i).setCountProduct(1);
                        }
                        else
                        {
                            section.getCellsListOfSection().get(i).setSelected(false);
                            section.getCellsListOfSection().get(i).setCountProduct(0);
                        }
                    }
                    notifyItemRangeChanged( 0, section.getCellsListOfSection().size());
                    listener.onItemClick(section);
                });
                // The radio button itself runs the same single-choice update as a tap on the row,
                // so either target selects the cell.
                vhRB.radioButton.setOnClickListener(v -> {
                    for (int i = 0; i < section.getCellsListOfSection().size(); i++) {
                        if (i == position) {
                            section.getCellsListOfSection().get(i).setSelected(true);
                            section.getCellsListOfSection().get(i).setCountProduct(1);
                        }
                        else
                        {
                            section.getCellsListOfSection().get(i).setSelected(false);
                            section.getCellsListOfSection().get(i).setCountProduct(0);
                        }
                    }
                    notifyItemRangeChanged( 0, section.getCellsListOfSection().size());
                    listener.onItemClick(section);
                });
                break;
            case 5:
                ViewHolderCB vhCB = (ViewHolderCB) holder;
                vhCB.checkBox.setText(cell.getName());
                vhCB.tvPrice.setText(Utils.formatMoney(cell.getPrice()));
                vhCB.checkBox.setOnCheckedChangeListener(null); // иначе setChecked вызовет слушатель прежней строки
                vhCB.checkBox.setChecked(cell.isSelected());

                // A check box changes only its own cell: checked sets selected with count 1,
                // unchecked clears it to count 0, and the other cells are left as they are.
                vhCB.checkBox.setOnCheckedChangeListener(                 (buttonView, isChecked) -> {
                    if (isChecked) {
                        cell.setSelected(true);
                        cell.setCountProduct(1);
                    }
                    else
                    {
                        cell.setSelected(false);
                        cell.setCountProduct(0);
                    }
                    listener.onItemClick(section);
                });
                break;
            case 1:
                ViewHolderCount vhCount = (ViewHolderCount) holder;
                vhCount.tvName.setText(cell.getName());
                vhCount.tvPrice.setText(Utils.formatMoney(cell.getPrice()));
                // The picker starts from the stored count. On change, the new value becomes the
                // count and the cell counts as selected only while the value is non-zero; e.g.
                // going from 1 to 0 deselects it.
                vhCount.numberPicker.setValue(cell.getCountProduct());

                vhCount.numberPicker.setOnValueChangedListener((newVal, action) -> {
                    // The cell is looked up by the position captured at bind time, not by the
                    // holder's current position.
                    section.getCellsListOfSection().get(position).setSelected(newVal != 0);
                    section.getCellsListOfSection().get(position).setCountProduct(newVal);
                    listener.onItemClick(section);
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return section.getCellsListOfSection().size();
    }

    /**
     * Radio row: only the price text is themed here; the radio button's own text color is left to
     * RadioButtonOTF.
     */
    private class ViewHolderRB extends RecyclerView.ViewHolder {
        private RadioButtonOTF radioButton;
        private TextView tvPrice;
        private View viewDivider;

        private ViewHolderRB(@NonNull View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.radioButton);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            viewDivider = itemView.findViewById(R.id.viewDivider);

            tvPrice.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));

            viewDivider.setBackgroundColor(ColorManager.getDividerColor());

            if (getAdapterPosition() == section.getCellsListOfSection().size() - 1) {
                viewDivider.setBackgroundColor(ColorManager.getBackgroundColor(itemView.getContext()));
            } else {
                viewDivider.setBackgroundColor(ColorManager.getDividerColor());
            }
        }
    }

    /**
     * Check box row: both the check box label and the price use the background text color.
     */
    private class ViewHolderCB extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView tvPrice;
        private View viewDivider;

        private ViewHolderCB(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            viewDivider = itemView.findViewById(R.id.viewDivider);

            viewDivider.setBackgroundColor(ColorManager.getDividerColor());

            checkBox.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));

            tvPrice.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));

            if (getAdapterPosition() == section.getCellsListOfSection().size() - 1) {
                viewDivider.setBackgroundColor(ColorManager.getBackgroundColor(itemView.getContext()));
            } else {
                viewDivider.setBackgroundColor(ColorManager.getDividerColor());
            }
        }
    }

    /**
     * Counter row: the name and price are themed here, while the NumberPicker keeps the look its
     * component gives it.
     */
    private class ViewHolderCount extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvPrice;
        private NumberPicker numberPicker;
        private View viewDivider;

        private ViewHolderCount(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            numberPicker = itemView.findViewById(R.id.numberPicker);
            viewDivider = itemView.findViewById(R.id.viewDivider);

            viewDivider.setBackgroundColor(ColorManager.getDividerColor());

            tvName.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));

            tvPrice.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            if (getAdapterPosition() == section.getCellsListOfSection().size() - 1) {
                viewDivider.setBackgroundColor(ColorManager.getBackgroundColor(itemView.getContext()));
            } else {
                viewDivider.setBackgroundColor(ColorManager.getDividerColor());
            }
        }
    }


}
