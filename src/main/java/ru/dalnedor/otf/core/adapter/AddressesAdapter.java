/*
 * Lists saved addresses as text rows with a divider and reports the tapped address to a listener.
 * Row ids come from the address ids. removeItem deletes from the held list and animates only that
 * row.
 */
package ru.dalnedor.otf.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.settings.ColorManager;

/*
Адаптер для отображения списка адресов.
 */
public class AddressesAdapter extends RecyclerView.Adapter<AddressesAdapter.ViewHolder> {

    private List<Address> addresses;
    private ListClickListener<Address> listener;

    public AddressesAdapter(List<Address> addresses, ListClickListener<Address> listener) {
        this.addresses = addresses;
        this.listener = listener;
        // Stable ids depend on getItemId returning a distinct id for each row, and here that is
        // each address's own id.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_address, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Address address = addresses.get(position);
        holder.tvAddress.setText(address.getFullName());
    }

    /**
     * Removes from the same list object passed to the constructor, so the caller's list shrinks
     * too. An out-of-range position makes List.remove throw IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        addresses.remove(position);
        notifyItemRemoved(position);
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

        private ViewHolder(View itemView) {
            super(itemView);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            viewDivider = itemView.findViewById(R.id.viewDivider);

            tvAddress.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            viewDivider.setBackgroundColor(ColorManager.getDividerColor());

            itemView.setOnClickListener(view -> {
                // The NO_POSITION check ignores taps that arrive while a row is being removed or
                // the data reloaded; the position is then -1 and get would throw.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) listener.onItemClick(addresses.get(getAdapterPosition()));
            });
        }
    }
}
