/*
 * Lets the user pick a city. The screen takes the city list passed as JSON in an intent extra, or,
 * when there is none, loads it with getCityList; a search box filters the adapter's list through
 * one shared Filter. Choosing an enabled city stores its id and name, resets the restaurant choice
 * and restarts SplashActivity in a new task. A disabled city only shows a message. canGoBack, true
 * only when no list was passed, is handed to setActionBarColors.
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
import ru.dalnedor.otf.core.adapter.CitiesAdapter;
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
 * Выбор города. Из SplashActivity приходит список "cities" (JSON List<City>);
 * из каталога и профиля - без параметров, тогда список загружается здесь.
 * Выбранный город сохраняется, и приложение запускается заново со SplashActivity.
 * Открывается до загрузки данных, поэтому не LifecycleControlActivity.
 */
public class CityActivity extends AppCompatActivity implements ListClickListener<City> {

    private static final String TAG = "OTF_City";
    /**
     * Extra key for the city list as a JSON array of City, parsed with a TypeToken.
     */
    public static final String EXTRA_CITIES = "cities";

    private EditTextOTF editSearch;
    private RecyclerView rvCities;
    private ProgressBar progressBar;

    private CitiesAdapter adapter;
    /** Один фильтр на экран: новый запрос отменяет ещё не выполненный прежний */
    private Filter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);

        editSearch = findViewById(R.id.editSearch);
        rvCities = findViewById(R.id.rvCities);
        progressBar = findViewById(R.id.progressBar);

        String json = getIntent().getStringExtra(EXTRA_CITIES);
        // Из сплэша возврата нет: там выбор города обязателен
        boolean canGoBack = json == null;

        //noinspection ConstantConditions
        getSupportActionBar().setTitle(LocalizationManager.getCityTitle(this));
        setColors(canGoBack);

        // The adapter starts empty; setCities fills it once the cities arrive.
        adapter = new CitiesAdapter(new ArrayList<>(), this);
        filter = adapter.getFilter();
        rvCities.setLayoutManager(new LinearLayoutManager(this));
        rvCities.setAdapter(adapter);

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters the list, including clearing the box, which passes an
                // empty string.
                filter.filter(s.toString());
            }
        });

        if (json != null) {
            // A passed list is shown at once, without a network request.
            List<City> cities = new Gson().fromJson(json, new TypeToken<List<City>>() {}.getType());
            setCities(cities);
        } else {
            loadCities();
        }
    }

    private void setColors(boolean canGoBack) {
        Utils.setActionBarColors(this, canGoBack);

        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.MULTIPLY);
    }

    private void setCities(List<City> cities) {
        // A null list becomes an empty one, so the adapter always receives a list.
        adapter.updateData(cities != null ? cities : new ArrayList<>());
        // Если что-то уже введено в поиск, список сразу отфильтрован
        if (editSearch.getText() != null && editSearch.getText().length() > 0) {
            filter.filter(editSearch.getText().toString());
        }
    }

    private void loadCities() {
        Log.d(TAG, "Получение списка городов");
        // The progress bar is shown only for this request and is hidden first thing in both
        // callbacks.
        progressBar.setVisibility(View.VISIBLE);
        App.getApi().getCityList(new PostParams()).enqueue(new Callback<CitiesResponse>() {
            @Override
            public void onResponse(Call<CitiesResponse> call, Response<CitiesResponse> response) {
                progressBar.setVisibility(View.GONE);
                Log.d(TAG, "Список городов получен");
                // The body is read only after checkResponseSuccess returned true.
                if (Utils.checkResponseSuccess(CityActivity.this, response)) {
                    setCities(response.body().getCities());
                }
            }

            @Override
            public void onFailure(Call<CitiesResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                MessageManager.showErrorDialog(CityActivity.this, t);
            }
        });
    }

    @Override
    public void onItemClick(City city) {
        // A disabled city leaves the stored selection untouched. Its own service message is shown
        // when present, and a generic text otherwise.
        if (city.isDisabled()) {
            String message = city.getServiceMessage();
            MessageManager.showDialog(this, message != null && !message.isEmpty() ?
                    message : "Сейчас в этом городе заказ недоступен");
            return;
        }

        Log.d(TAG, "Выбран город " + city.getName());
        // City id and name are stored before the restart, so SplashActivity starts with the new
        // city.
        Settings.setCityID(city.getCityID(), this);
        Settings.setCityName(city.getName(), this);

        // Ресторан прежнего города больше не действует. Единственный ресторан города выбирается сразу,
        // чтобы сплэш загружал его данные; из нескольких сплэш предложит выбрать.
        List<CityApp> apps = city.getCityApps();
        // A city with exactly one app stores that app's id. With zero apps, two or more apps, or a
        // null list, the project id becomes "".
        Settings.setProjectID(apps != null && apps.size() == 1 ? apps.get(0).getAppID() : "", this);
        // The restaurant name is cleared in every case, whatever the number of apps.
        Settings.setRestaurantName(null, this);

        Intent intent = new Intent(this, SplashActivity.class);
        // Clearing the task removes this screen and any screens below it, so the app restarts from
        // the splash screen with the new city.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up simply closes the picker and keeps the previously stored city.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
