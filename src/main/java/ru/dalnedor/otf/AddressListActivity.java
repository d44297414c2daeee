/*
 * Shows the stored delivery addresses. The user can open one for editing or add a new one in
 * AddressActivity, and a swipe deletes an address. Every return from AddressActivity reloads the
 * list from Settings. Each deletion updates Settings and then, when a user is stored, sends the
 * whole stored list to the server.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.AddressesAdapter;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.listener.SwipeToDeleteCallback;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.SetDeliveryAddressRequest;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.Settings;

public class AddressListActivity extends LifecycleControlActivity implements ListClickListener<Address> {

    private static final String TAG = "OTF_AddressListActivity";

    /**
     * One request code serves both adding and editing, because either way the list is simply
     * reloaded.
     */
    private static final int REQUEST_EDIT_ADDRESS = 1;

    private LinearLayout layout;
    private RecyclerView rvAddresses;
    private TextView tvEmpty;
    private ButtonOTF btnAdd;

    /**
     * The same list object is handed to the adapter. updateEmpty reads it to decide whether the
     * empty-state text shows.
     */
    private List<Address> addressList;
    private AddressesAdapter addressesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);

        layout = findViewById(R.id.layout);
        rvAddresses = findViewById(R.id.rvAddresses);
        tvEmpty = findViewById(R.id.tvEmpty);
        btnAdd = findViewById(R.id.btnAdd);

        getSupportActionBar().setTitle("Мои адреса");
        setColors();

        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the layout is
        // changing; the range check in deleteAddress ignores that value.
        new ItemTouchHelper(new SwipeToDeleteCallback(this) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                deleteAddress(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(rvAddresses);

        // No address extra is passed, so AddressActivity opens as a new address.
        btnAdd.setOnClickListener(v ->
                startActivityForResult(new Intent(this, AddressActivity.class), REQUEST_EDIT_ADDRESS));

        loadAddresses();
    }

    /**
     * Builds a fresh adapter from storage each time and drops the previous adapter.
     */
    private void loadAddresses() {
        addressList = Settings.getAddressList(this);
        addressesAdapter = new AddressesAdapter(addressList, this);
        rvAddresses.setAdapter(addressesAdapter);
        updateEmpty();
    }

    private void updateEmpty() {
        tvEmpty.setVisibility(addressList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void deleteAddress(int position) {
        if (position < 0 || position >= addressList.size()) return;

        // The address is read before the adapter removes the row, so its id and name are still
        // available for Settings and the log.
        Address address = addressList.get(position);
        addressesAdapter.removeItem(position);
        Settings.deleteAddress(this, address.getId());
        Log.d(TAG, "Адрес удалён: " + address.getFullName());
        updateEmpty();

        uploadAddressList();
    }

    /**
     * The payload is re-read from Settings after the deletion rather than taken from the screen's
     * list. Replies that arrive after the screen started finishing are dropped, so no dialog opens
     * on a closing activity; failures are still logged.
     */
    private void uploadAddressList() {
        User user = Settings.getUser(this);
        if (user == null) return;

        SetDeliveryAddressRequest request = new SetDeliveryAddressRequest(
                user.getPhoneWithoutPlus(), Settings.getAddressList(this));
        App.getApi().setDeliveryAddress(request).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (isFinishing()) return;
                if (Utils.checkResponseSuccess(AddressListActivity.this, response)) {
                    Log.d(TAG, "Адреса пользователя выгружены на сервер");
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "Ошибка выгрузки адресов пользователя", t);
                if (!isFinishing()) {
                    MessageManager.showErrorDialog(AddressListActivity.this, t);
                }
            }
        });
    }

    @Override
    public void onItemClick(Address address) {
        Intent intent = new Intent(this, AddressActivity.class);
        // The address is sent as Gson JSON under AddressActivity.PARAM_ADDRESS, which
        // AddressActivity parses back.
        intent.putExtra(AddressActivity.PARAM_ADDRESS, new Gson().toJson(address));
        startActivityForResult(intent, REQUEST_EDIT_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any result code, including when the editor was left with Up or Back without
        // saving.
        if (requestCode == REQUEST_EDIT_ADDRESS) {
            loadAddresses();
        }
    }

    private void setColors() {
        Utils.setActionBarColors(this, true);

        layout.setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvEmpty.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
