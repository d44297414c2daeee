/*
 * Profile tab: shows the stored user's name, phone and bonus balance above a menu of account
 * screens, and routes taps to their activities. onCreateView binds and colors the views, fills in
 * the user data and builds a menu map keyed by the ORDERS, ADDRESSES, PROFILE and CITY ids. It
 * hands the map to MenuAdapter with this fragment as the click listener. onResume re-reads the
 * user, so changes made in other screens show on return. Activity results come back in
 * onActivityResult, which can switch MainActivity to the catalog or the basket.
 */
package ru.dalnedor.otf.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.util.LinkedHashMap;

import ru.dalnedor.otf.AddressListActivity;
import ru.dalnedor.otf.BonusesActivity;
import ru.dalnedor.otf.CityActivity;
import ru.dalnedor.otf.MainActivity;
import ru.dalnedor.otf.OrdersActivity;
import ru.dalnedor.otf.ProfileEditActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.adapter.MenuAdapter;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.ParametersManager;
import ru.dalnedor.otf.core.settings.Settings;

public class ProfileFragment extends Fragment implements ListClickListener<Integer> {

    /**
     * Result code a launched activity returns to make the host open the basket. onActivityResult
     * checks it for every request code except 1.
     */
    public static final int RESULT_OPEN_BASKET = 3;

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private TextView tvName, tvPhone, tvCity, tvBalance;
    private ImageView ivCity;
    private RecyclerView rvMenu;
    /**
     * Counts taps on the name view; it lives as long as this fragment instance.
     */
    private int testCount = 0;

    /**
     * Menu ids serve both as keys in the menu map and as the values onItemClick switches on, so
     * each must be distinct.
     */
    private static final int ORDERS = 0;
    private static final int ADDRESSES = 1;
    private static final int PROFILE = 2;
    private static final int CITY = 3;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        tvName = view.findViewById(R.id.tvName);
        tvPhone = view.findViewById(R.id.tvPhone);
        tvCity = view.findViewById(R.id.tvCity);
        ivCity = view.findViewById(R.id.ivCity);
        tvBalance = view.findViewById(R.id.tvBalance);
        rvMenu = view.findViewById(R.id.rvMenu);

        setColors();
        setData();

        // LinkedHashMap keeps insertion order, and that is the display order. Optional items are
        // left out of the map rather than hidden.
        LinkedHashMap<Integer, String> menuMap = new LinkedHashMap<>();
        menuMap.put(ORDERS, getString(R.string.orders));

        // When the delivery type equals 2, the addresses item is not added, so the list goes
        // straight from orders to profile settings.
        if (ParametersManager.getDeliveryType(getContext()) != 2) {
            menuMap.put(ADDRESSES, "Мои адреса");
        }

        menuMap.put(PROFILE, "Настройки профиля");

        // The city item appears only when the stored city id is not -1; its label includes the
        // stored city name.
        if (Settings.getCityID(getContext()) != -1) {
            menuMap.put(CITY, "Город: " + Settings.getCityName(getContext()));
        }

        rvMenu.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMenu.setAdapter(new MenuAdapter(menuMap, this));

        // The city icon and the city label share this listener, so both open CityActivity without
        // a result, like the CITY menu item.
        View.OnClickListener showCityListener = v -> {
            Intent cityIntent = new Intent(getActivity(), CityActivity.class);
            startActivity(cityIntent);
        };

        ivCity.setOnClickListener(showCityListener);

        tvCity.setOnClickListener(showCityListener);

        tvBalance.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), BonusesActivity.class);
            // Uses request code 1, the code onActivityResult checks for a RESULT_CATALOG reply.
            // The addresses and profile-edit items also use 1, so their results take the same
            // branch.
            startActivityForResult(intent, 1);
        });

        // More than ten taps on the name turn on test mode
        tvName.setOnClickListener(v -> {
            // Once the count passes 10, it is reset to 0, so another eleven taps are needed before
            // test mode is set again.
            testCount++;
            if (testCount > 10) {
                Settings.setTestMode(true, getContext());
                testCount = 0;
            }
        });

        return view;
    }

    private void setColors() {
        toolbar.setBackgroundColor(ColorManager.getPrimaryColor(getContext()));
        appBarLayout.setBackgroundColor(ColorManager.getPrimaryColor(getContext()));
        tvCity.setTextColor(ColorManager.getPrimaryTextColor(getContext()));
        ivCity.setColorFilter(ColorManager.getPrimaryTextColor(getContext()));
        tvBalance.setTextColor(ColorManager.getPrimaryTextColor(getContext()));
        tvName.setTextColor(ColorManager.getPrimaryTextColor(getContext()));
        tvPhone.setTextColor(ColorManager.getPrimaryTextColor(getContext()));
        rvMenu.setBackgroundColor(ColorManager.getBackgroundColor(getContext()));
    }

    /**
     * Reads the user from Settings on every call. With no user, or an empty name, the title falls
     * back to a fixed label; with no user at all, the phone and balance views are left untouched.
     */
    private void setData() {
        User user = Settings.getUser(getContext());

        if (user == null) {
            tvName.setText("Профиль");
            return;
        }

        if (user.getName() == null || user.getName().isEmpty()) {
            tvName.setText("Профиль");
        } else {
            tvName.setText(user.getName());
        }

        tvPhone.setText(user.getPhone());

        // The balance is written only when bonuses are enabled; otherwise the view keeps its
        // layout text.
        if (ParametersManager.isBonusEnabled(getContext())) {
            tvBalance.setText(user.getBonusesString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header each time the fragment resumes, since launched screens such as
        // profile edit can change the stored user.
        setData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 covers the bonus, address and profile-edit screens. Any of them returning
        // RESULT_CATALOG switches to the catalog when the host is a MainActivity. Other request
        // codes, such as 123 from orders, open the basket when the result is RESULT_OPEN_BASKET.
        if (requestCode == 1) {
            if (resultCode == BonusesActivity.RESULT_CATALOG && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).goToCatalog();
            }
        } else if (resultCode == RESULT_OPEN_BASKET) {
            ((MainActivity) getActivity()).goToBasket();
        }
    }

    /**
     * MenuAdapter calls this with the key of the tapped item; an id outside the four cases does
     * nothing.
     */
    @Override
    public void onItemClick(Integer id) {
        switch (id) {
            case ORDERS:
                Intent i = new Intent(getContext(), OrdersActivity.class);
                startActivityForResult(i, 123);
                break;
            case ADDRESSES:
                Intent intent = new Intent(getContext(), AddressListActivity.class);
                startActivityForResult(intent, 1);
                break;
            case PROFILE:
                Intent intentProfileEdit = new Intent(getContext(), ProfileEditActivity.class);
                startActivityForResult(intentProfileEdit, 1);
                break;
            case CITY:
                Intent intentCity = new Intent(getContext(), CityActivity.class);
                startActivity(intentCity);
                break;
        }
    }

}
