/*
 * Shows constructor sections as a vertical list, where each row has a section title and a nested
 * list of that section's cells built by ConstructorCellsAdapter. The click listener given to the
 * constructor is handed unchanged to every nested cell adapter. A single view pool is shared by
 * all nested cell lists. verify() reads the cells' product counts to report which required
 * sections still have nothing chosen.
 */
package ru.dalnedor.otf.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Section;
import ru.dalnedor.otf.core.model.SectionCell;
import ru.dalnedor.otf.core.settings.ColorManager;

public class ConstructorSectionsAdapter extends RecyclerView.Adapter<ConstructorSectionsAdapter.ViewHolder> {
    private List<Section> sections;
    private ListClickListener<Section> listener;
    private RecyclerView.RecycledViewPool recycledViewPool;

    public ConstructorSectionsAdapter(List<Section> sections, ListClickListener<Section> listener) {
        this.sections = sections;
        this.listener = listener;
        // Created once per adapter so every section row's nested list draws from the same pool of
        // cell views.
        this.recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_constructor_section, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Section section = sections.get(position);
        if(section.isRequired()) {
            // Required sections are marked by appending an asterisk to the name, e.g. "Sauce"
            // becomes "Sauce*".
            holder.tvName.setText(section.getName()+"*");
        } else {
            holder.tvName.setText(section.getName());
        }
        // Attaching the shared pool lets cell views scrolled out in one section row be reused by
        // another row's nested list.
        holder.rvCells.setRecycledViewPool(recycledViewPool);
        holder.rvCells.setHasFixedSize(true);
        // A fresh cell adapter is built on every bind, so the nested list always reflects the
        // current Section object.
        holder.rvCells.setAdapter(new ConstructorCellsAdapter(section, listener));
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private RecyclerView rvCells;

        private ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            rvCells = itemView.findViewById(R.id.rvCells);
            // The layout manager is set once per holder here rather than on each bind.
            rvCells.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            tvName.setBackgroundColor(ColorManager.getDividerColor());
            tvName.setTextColor(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));
        }
    }

    /**
     * Returns the names of required sections in which no cell has a positive product count; an
     * empty list means all required sections are filled.
     */
    public List<String> verify() {
        List<String> errorsList = new ArrayList<>();
        for(Section section : sections) {
            if(section.isRequired()) {
                int selectedCellsCount = 0;
                for(SectionCell cell : section.getCellsListOfSection()) {
                    // Any cell with a count above zero makes the section pass, e.g. counts 0, 2, 0
                    // give one selected cell.
                    if (cell.getCountProduct() > 0)
                        selectedCellsCount++;
                }
                if(selectedCellsCount == 0) {
                    errorsList.add(section.getName());
                }
            }
        }
        return errorsList;
    }
}
