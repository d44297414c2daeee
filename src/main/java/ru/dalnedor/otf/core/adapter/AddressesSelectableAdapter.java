/*
 * Lists addresses with one radio button each and keeps the choice in the selected flag of the
 * Address objects themselves. Tapping a row or its radio button marks that address selected,
 * clears the flag on every other one and redraws the list. getSelectedAddress later scans those
 * flags for the chosen address. The edit icon instead passes its address to the listener, which
 * may be null.
 */
package ru.dalnedor.otf.core.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.settings.ColorManager;

/*
Адаптер для отображения списка адресов с выбором одного из них.
 */
public class AddressesSelectableAdapter extends RecyclerView.Adapter<AddressesSelectableAdapter.ViewHolder> {

    private List<Address> addresses;
    private ListClickListener<Address> listener;

    public AddressesSelectableAdapter(List<Address> addresses, ListClickListener<Address> listener) {
        this.addresses = addresses;
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_address_selectable, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Address address = addresses.get(position);
        holder.tvAddress.setText(address.getFullName());
        // The radio state comes only from the model flag, so a reused holder never shows a stale
        // check.
        holder.radioButton.setChecked(address.isSelected());

        // The handlers are reattached on each bind and capture that bind's position. The loop
        // leaves only that address selected: with three addresses and position 1, the flags become
        // false, true, false.
        holder.itemView.setOnClickListener(v -> {
            for (int i = 0; i < addresses.size(); i++) {
                if (i == position) {
                    addresses.get(i).setSelected(true);
                } else {
                    addresses.get(i).setSelected(false);
                }
            }
            // A full redraw is needed so the row that was checked before gets unchecked as well.
            notifyDataSetChanged();
        });

        // Tapping the radio button has the same effect as tapping the row.
        holder.radioButton.setOnClickListener(v -> {
            for (int i = 0; i < addresses.size(); i++) {
                if (i == position) {
                    addresses.get(i).setSelected(true);
                } else {
                    addresses.get(i).setSelected(false);
                }
            }
            notifyDataSetChanged();
        });
    }

    /**
     * Returns the first address whose flag is set, or null when no address is selected.
     */
    public Address getSelectedAddress() {
        for (Address address : addresses) {
            if (address.isSelected()) {
                return address;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return addresses.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvAddress;
        private View viewDivider;
        private AppCompatRadioButton radioButton;
        private ImageView ivEdit;

        private ViewHolder(View itemView) {
            super(itemView);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            radioButton = itemView.findViewById(R.id.radioButton);
            ivEdit = itemView.findViewById(R.id.ivEdit);

            // The accent colour tints the radio circle.
            radioButton.setSupportButtonTintList(ColorStateList.valueOf(ColorManager.getAccentColor(itemView.getContext())));
            radioButton.setHighlightColor(ColorManager.getAccentColor(itemView.getContext()));

            viewDivider.setBackgroundColor(ColorManager.getDividerColor());
            tvAddress.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            ivEdit.setColorFilter(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));

            ivEdit.setOnClickListener(view -> {
                // The listener is optional; when it is null, tapping edit does nothing.
                if (listener != null) {
                    listener.onItemClick(addresses.get(getAdapterPosition()));
                }
            });
        }
    }
}
