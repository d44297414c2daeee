/*
 * Lets the user choose a restaurant, either from a JSON list handed over in the launching intent
 * or, when no list is given, from the city list fetched over the network and narrowed to the saved
 * city. Both paths end in setRestaurants, which fills an adapter that starts empty and re-applies
 * the current search text. Each edit of the search field runs the same adapter filter. Picking an
 * item stores its app ID and name in Settings, then restarts the task at SplashActivity with
 * restaurant selection turned off. The action-bar back arrow appears only when no list came with
 * the intent.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filter;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.RestaurantsAdapter;
import ru.dalnedor.otf.core.component.EditTextOTF;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.City;
import ru.dalnedor.otf.core.model.CityApp;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.response.CitiesResponse;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.LocalizationManager;
import ru.dalnedor.otf.core.settings.Settings;

/**
 * Выбор ресторана. Из SplashActivity приходит список "restaurants" (JSON List<CityApp>);
 * из каталога - без параметров, тогда загружаются города и берутся рестораны сохранённого города
 * (или все, если город не выбран). Выбранный ресторан становится проектом (appID всех запросов),
 * и приложение запускается заново со SplashActivity без повторного выбора ресторана.
 * Открывается до загрузки данных, поэтому не LifecycleControlActivity.
 */
public class RestaurantActivity extends AppCompatActivity implements ListClickListener<CityApp> {

    private static final String TAG = "OTF_Restaurant";
    /**
     * Intent extra key for a JSON array of CityApp; whether it is present also decides between the
     * network load and the back arrow.
     */
    public static final String EXTRA_RESTAURANTS = "restaurants";

    private EditTextOTF editSearch;
    private RecyclerView rvRestaurants;
    private ProgressBar progressBar;

    private RestaurantsAdapter adapter;
    /** Один фильтр на экран: новый запрос отменяет ещё не выполненный прежний */
    private Filter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant);

        editSearch = findViewById(R.id.editSearch);
        rvRestaurants = findViewById(R.id.rvRestaurants);
        progressBar = findViewById(R.id.progressBar);

        // A null extra means the screen was opened without a list, so restaurants are loaded over
        // the network.
        String json = getIntent().getStringExtra(EXTRA_RESTAURANTS);
        // Из сплэша возврата нет: там выбор ресторана обязателен
        boolean canGoBack = json == null;

        //noinspection ConstantConditions
        getSupportActionBar().setTitle(LocalizationManager.getRestaurantTitle(this));
        // Must run after setTitle, because Utils.setActionBarColors recolours whatever title the
        // action bar already has by wrapping it in a span.
        setColors(canGoBack);

        // The adapter starts empty, so the screen can be shown before the data arrives;
        // setRestaurants later fills it, either right away or from the network callback.
        adapter = new RestaurantsAdapter(new ArrayList<>(), this, RestaurantsAdapter.ItemViewType.CARD);
        filter = adapter.getFilter();
        rvRestaurants.setLayoutManager(new LinearLayoutManager(this));
        rvRestaurants.setAdapter(adapter);

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including one that empties the field, so clearing the text
                // passes "" to the filter.
                filter.filter(s.toString());
            }
        });

        if (json != null) {
            // The TypeToken keeps the generic element type; without it Gson would not build
            // CityApp objects for the elements.
            List<CityApp> restaurants = new Gson().fromJson(json, new TypeToken<List<CityApp>>() {}.getType());
            setRestaurants(restaurants);
        } else {
            loadRestaurants();
        }
    }

    /**
     * canGoBack is passed on so the action bar also gets a back arrow tinted to match the title.
     */
    private void setColors(boolean canGoBack) {
        Utils.setActionBarColors(this, canGoBack);

        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        // Tints the indeterminate spinner with the accent colour using MULTIPLY.
        progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.MULTIPLY);
    }

    private void setRestaurants(List<CityApp> restaurants) {
        // A null list becomes an empty one, so the adapter never receives null.
        adapter.updateData(restaurants != null ? restaurants : new ArrayList<>());
        // Если что-то уже введено в поиск, список сразу отфильтрован
        if (editSearch.getText() != null && editSearch.getText().length() > 0) {
            filter.filter(editSearch.getText().toString());
        }
    }

    /** Рестораны сохранённого города; все, если город не выбран или не найден (как в SplashActivity) */
    private List<CityApp> getRestaurantsInCurrentCity(List<City> cities) {
        // Walks the cities in order and collects every city's apps until one matches the saved ID,
        // then returns only that city's list, even if it is empty. Example: A(id 1, [x]) and B(id
        // 2, [y, z]); a saved 2 gives [y, z], while a saved 5 or -1 gives [x, y, z].
        int cityID = Settings.getCityID(this);
        List<CityApp> all = new ArrayList<>();
        for (City city : cities) {
            if (cityID != -1 && city.getCityID() == cityID) {
                return city.getCityApps() != null ? city.getCityApps() : new ArrayList<>();
            }
            if (city.getCityApps() != null) {
                all.addAll(city.getCityApps());
            }
        }
        return all;
    }

    private void loadRestaurants() {
        Log.d(TAG, "Получение списка городов с ресторанами");
        progressBar.setVisibility(View.VISIBLE);
        // The request is asynchronous; Retrofit on Android calls these callbacks on the main
        // thread, so they may touch views directly.
        App.getApi().getCityList(new PostParams()).enqueue(new Callback<CitiesResponse>() {
            @Override
            public void onResponse(Call<CitiesResponse> call, Response<CitiesResponse> response) {
                // The spinner is hidden first in both callbacks, whatever the outcome.
                progressBar.setVisibility(View.GONE);
                Log.d(TAG, "Список городов получен");
                // On failure checkResponseSuccess shows the error dialog itself; when it returns
                // true the body is non-null and marked successful.
                if (Utils.checkResponseSuccess(RestaurantActivity.this, response)) {
                    setRestaurants(getRestaurantsInCurrentCity(response.body().getCities()));
                }
            }

            @Override
            public void onFailure(Call<CitiesResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                // A network or parse failure gets a dialog built from the throwable; the list
                // stays empty.
                MessageManager.showErrorDialog(RestaurantActivity.this, t);
            }
        });
    }

    @Override
    public void onItemClick(CityApp restaurant) {
        Log.d(TAG, "Выбран ресторан " + restaurant.getProjectName() + " (" + restaurant.getAppID() + ")");
        // Both values are saved before the restart, so the new flow starts with the chosen
        // project.
        Settings.setProjectID(restaurant.getAppID(), this);
        Settings.setRestaurantName(restaurant.getProjectName(), this);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra(SplashActivity.ARG_SHOW_RESTAURANTS, false);
        // CLEAR_TASK together with NEW_TASK removes this activity and the back stack, so Back
        // cannot return here and no finish() call is needed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow is enabled only when canGoBack, so this branch occurs only when the
        // screen was opened without a list.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
