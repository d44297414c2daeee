/*
 * Edits one delivery address or creates a new one, then saves it into the locally stored address
 * list and sends the whole list to the server. The address arrives as Gson JSON in an intent
 * extra, and when the extra is absent or cannot be parsed the screen works as "new address".
 * onCreate binds the views and fills them. save validates the input, merges the result into the
 * stored list by id, stores the list, starts the upload and finishes with RESULT_OK. Street
 * suggestions come from a nested adapter whose filter calls the street search API on a background
 * thread.
 */
package ru.dalnedor.otf;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.AutoCompleteEditTextOTF;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.component.EditTextOTF;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.SetDeliveryAddressRequest;
import ru.dalnedor.otf.core.model.Street;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.model.request.SearchStreetRequest;
import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.core.model.response.SearchStreetResponse;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.Settings;

public class AddressActivity extends LifecycleControlActivity {

    private static final String TAG = "OTF_AddressActivity";

    /**
     * Intent extra key for the address to edit, as Gson JSON; AddressListActivity.onItemClick
     * sends it this way. Without the extra the screen creates a new address.
     */
    public static final String PARAM_ADDRESS = "address";

    private LinearLayout layout;
    private AutoCompleteEditTextOTF editStreet;
    private ProgressBar progressStreet;
    private EditTextOTF editHouse;
    private EditTextOTF editFlat;
    private EditTextOTF editEntrance;
    private EditTextOTF editFloor;
    private EditTextOTF editIntercom;
    private EditTextOTF editComment;
    private ButtonOTF btnSave;

    /**
     * This field also stays null when the extra fails to parse, so a malformed extra falls back to
     * creating a new address. save changes this same object, so an edited address keeps its id.
     */
    private Address address; // изменяемый адрес, null - новый

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        layout = findViewById(R.id.layout);
        editStreet = findViewById(R.id.editStreet);
        progressStreet = findViewById(R.id.progressStreet);
        editHouse = findViewById(R.id.editHouse);
        editFlat = findViewById(R.id.editFlat);
        editEntrance = findViewById(R.id.editEntrance);
        editFloor = findViewById(R.id.editFloor);
        editIntercom = findViewById(R.id.editIntercom);
        editComment = findViewById(R.id.editComment);
        btnSave = findViewById(R.id.btnSave);

        String json = getIntent().getStringExtra(PARAM_ADDRESS);
        if (json != null) {
            try {
                // A JsonSyntaxException is only logged. address stays null and the screen carries
                // on as a new address.
                address = new Gson().fromJson(json, Address.class);
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "Не удалось разобрать адрес: " + json, e);
            }
        }

        getSupportActionBar().setTitle(address == null ? "Новый адрес" : "Изменить адрес");
        setColors();

        // The custom adapter replaces ArrayAdapter's local filtering with a server search. The
        // progress bar is handed to the field as its loading indicator, and picking a suggestion
        // moves focus on to the house number.
        editStreet.setAdapter(new StreetsAdapter(this));
        editStreet.setLoadingIndicator(progressStreet);
        editStreet.setOnItemClickListener((parent, view, position, id) -> editHouse.requestFocus());

        if (address != null) {
            setData();
        }

        btnSave.setOnClickListener(v -> save());
    }

    /**
     * Copies each stored field into its input. It is called only when address is non-null, after
     * the street adapter has been set.
     */
    private void setData() {
        editStreet.setText(address.getStreet(), false); // без поиска улиц
        editHouse.setText(address.getBuilding());
        editFlat.setText(address.getFlat());
        editEntrance.setText(address.getEntrance());
        editFloor.setText(address.getFloor());
        editIntercom.setText(address.getIntercom());
        editComment.setText(address.getComment());
    }

    /**
     * Only street and house are required, and they are checked in that order, so with both empty
     * only the street message shows. The other fields are saved as trimmed text and may be empty
     * strings.
     */
    private void save() {
        String street = editStreet.getText().toString().trim();
        String house = editHouse.getText().toString().trim();

        if (street.isEmpty()) {
            MessageManager.showDialog(this, "Пожалуйста, укажите улицу");
            return;
        }
        if (house.isEmpty()) {
            MessageManager.showDialog(this, "Пожалуйста, укажите номер дома");
            return;
        }

        // The list is read fresh from Settings rather than held by the screen, so the merge works
        // on what is stored at this moment.
        List<Address> addressList = Settings.getAddressList(this);

        // Editing reuses the parsed object, so its id and any fields not on this form are kept.
        Address result = address != null ? address : new Address();
        result.setStreet(street);
        result.setBuilding(house);
        result.setFlat(editFlat.getText().toString().trim());
        result.setEntrance(editEntrance.getText().toString().trim());
        result.setFloor(editFloor.getText().toString().trim());
        result.setIntercom(editIntercom.getText().toString().trim());
        result.setComment(editComment.getText().toString().trim());

        // Finds the stored entry with the same id. index stays -1 for a new address, or when the
        // edited id is no longer in the stored list.
        int index = -1;
        if (address != null) {
            for (int i = 0; i < addressList.size(); i++) {
                if (addressList.get(i).getId() == address.getId()) {
                    index = i;
                    break;
                }
            }
        }

        if (index != -1) {
            addressList.set(index, result);
            Log.d(TAG, "Адрес изменён: " + result.getFullName());
        } else {
            // A new id is one above the largest stored id: ids 1, 3 and 4 give 5, and an empty
            // list gives 1. An edited address whose id was not found skips this and is appended
            // with its old id.
            if (address == null) {
                int maxId = 0;
                for (Address item : addressList) {
                    maxId = Math.max(maxId, item.getId());
                }
                result.setId(maxId + 1);
            }
            addressList.add(result);
            Log.d(TAG, "Адрес добавлен: " + result.getFullName());
        }

        // The list is saved locally first. The upload runs asynchronously and the screen finishes
        // without waiting, so a failed upload shows only in the log.
        Settings.setAddressList(this, addressList);
        uploadAddressList(this, addressList);

        Utils.hideSoftKeyboard(this);
        setResult(RESULT_OK);
        finish();
    }

    /** Отправить список адресов пользователя на сервер (если пользователь сохранён) */
    private static void uploadAddressList(Context context, List<Address> addressList) {
        // With no stored user nothing is sent, and the list stays only on the device.
        User user = Settings.getUser(context);
        if (user == null) return;

        SetDeliveryAddressRequest request = new SetDeliveryAddressRequest(user.getPhoneWithoutPlus(), addressList);
        App.getApi().setDeliveryAddress(request).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Retrofit gives a null body for non-2xx responses, so those responses also land
                // in this "empty response" branch.
                if (response.body() == null) {
                    Log.e(TAG, "Ошибка выгрузки адресов пользователя. Пустой ответ");
                } else if (response.body().isSuccess()) {
                    Log.d(TAG, "Адреса пользователя выгружены на сервер");
                } else {
                    Log.e(TAG, "Ошибка выгрузки адресов пользователя. " + response.body().errDescription);
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "Ошибка выгрузки адресов пользователя", t);
            }
        });
    }

    private void setColors() {
        Utils.setActionBarColors(this, true);

        layout.setBackgroundColor(ColorManager.getBackgroundColor(this));
        // MULTIPLY blends the accent colour into the indeterminate spinner shown during a street
        // search.
        progressStreet.getIndeterminateDrawable().setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without saving. No result is set, so the caller receives
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Подсказки улиц: фильтр (в фоновом потоке) синхронно запрашивает searchStreet */
    private static class StreetsAdapter extends ArrayAdapter<String> {

        /**
         * One Filter instance serves the adapter for its whole life.
         */
        private final Filter filter = new Filter() {
            // Runs on the Filter's worker thread, which is why the blocking execute() can be used
            // here. Null or blank input sends no request. An unsuccessful response, a null body or
            // street list, or any IOException or RuntimeException yields an empty list, so old
            // suggestions are cleared rather than kept.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String> names = new ArrayList<>();
                String text = constraint == null ? "" : constraint.toString().trim();
                if (!text.isEmpty()) {
                    try {
                        Response<SearchStreetResponse> response =
                                App.getApi().searchStreet(new SearchStreetRequest(text)).execute();
                        SearchStreetResponse body = response.body();
                        if (response.isSuccessful() && body != null && body.getStreets() != null) {
                            for (Street street : body.getStreets()) {
                                // Null entries and streets without a name are skipped.
                                if (street != null && street.getName() != null) {
                                    names.add(street.getName());
                                }
                            }
                        } else {
                            Log.w(TAG, "Поиск улиц: неуспешный ответ " + response.code());
                        }
                    } catch (IOException | RuntimeException e) {
                        Log.e(TAG, "Ошибка поиска улиц", e);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = names;
                results.count = names.size();
                return results;
            }

            // Runs on the UI thread. Auto-notify is switched off so that clear and addAll do not
            // each redraw the list. The single notifyDataSetChanged afterwards refreshes the
            // dropdown and turns auto-notify back on.
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                setNotifyOnChange(false);
                clear();
                if (results != null && results.values != null) {
                    addAll((List<String>) results.values);
                }
                notifyDataSetChanged();
            }
        };

        /**
         * Starts with an empty mutable ArrayList, so clear and addAll in publishResults can change
         * it.
         */
        StreetsAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        }

        /**
         * Returning this filter makes the field query the server instead of filtering the
         * adapter's current items.
         */
        @NonNull
        @Override
        public Filter getFilter() {
            return filter;
        }
    }
}
