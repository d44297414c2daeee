/*
 * Shows an about screen with the app name from resources plus a description, phone number and site
 * address held in fields of the fragment. onCreateView inflates the layout, binds the views,
 * colors them from ColorManager and then fills in the text. Both of those steps use the bound
 * views, so they must run after the findViewById calls. The call button opens the dialer with the
 * phone number filled in, and the site button opens the URL through ACTION_VIEW.
 */
package ru.dalnedor.otf.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.settings.ColorManager;

public class AboutFragment extends Fragment {

    private FrameLayout layoutLogo;
    private TextView tvAppName;
    private TextView tvDescription;
    private TextView tvSite;
    private TextView tvPhone;
    private View viewDividerWorkHours, viewDividerAddressList, viewDividerPhone, viewDividerSite;
    private ImageButton btnCall;
    private ImageButton btnOpenSite;

    private String siteURL = "http://restaurant.example/";
    private String description = "Доставка пиццы, суши, вок";
    private String phone = "+7 (000) 000-00-00";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about, container, false);

        layoutLogo = root.findViewById(R.id.layoutLogo);
        tvAppName = root.findViewById(R.id.tvAppName);
        tvDescription = root.findViewById(R.id.tvDescription);
        tvSite = root.findViewById(R.id.tvSite);
        tvPhone = root.findViewById(R.id.tvPhone);
        viewDividerWorkHours = root.findViewById(R.id.viewDividerWorkHours);
        viewDividerAddressList = root.findViewById(R.id.viewDividerAddressList);
        viewDividerPhone = root.findViewById(R.id.viewDividerPhone);
        viewDividerSite = root.findViewById(R.id.viewDividerSite);
        btnCall = root.findViewById(R.id.btnCall);
        btnOpenSite = root.findViewById(R.id.btnOpenSite);

        setColors();
        setData();

        // ACTION_DIAL only opens the dialer with the number prefilled; the user still places the
        // call, so no call permission is needed.
        btnCall.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))));
        btnOpenSite.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteURL));
            startActivity(browserIntent);
        });

        return root;
    }

    /**
     * Tints the logo area with the primary color, the four dividers with the secondary-text color
     * and both button icons with the accent color. SRC_ATOP paints the accent only over the icon's
     * opaque pixels, so the icon keeps its shape.
     */
    private void setColors() {
        layoutLogo.setBackgroundColor(ColorManager.getPrimaryColor(getContext()));
        viewDividerWorkHours.setBackgroundColor(ColorManager.getBackgroundSecondaryTextColor(getContext()));
        viewDividerAddressList.setBackgroundColor(ColorManager.getBackgroundSecondaryTextColor(getContext()));
        viewDividerPhone.setBackgroundColor(ColorManager.getBackgroundSecondaryTextColor(getContext()));
        viewDividerSite.setBackgroundColor(ColorManager.getBackgroundSecondaryTextColor(getContext()));
        btnCall.getDrawable().setColorFilter(ColorManager.getAccentColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        btnOpenSite.getDrawable().setColorFilter(ColorManager.getAccentColor(getContext()), PorterDuff.Mode.SRC_ATOP);
    }

    private void setData() {

        tvAppName.setText(getString(R.string.app_name));
        tvDescription.setText(description);
        tvPhone.setText(phone);
        tvSite.setText(siteURL.replace("/", "").replace("http:", "").replace("https:", ""));
    }
}
