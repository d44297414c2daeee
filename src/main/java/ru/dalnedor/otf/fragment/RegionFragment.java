/*
 * Bottom sheet for choosing either a delivery region or a pickup point, selected by the type
 * argument: 0 lists regions and any other value lists pickup points. onCreateDialog binds and
 * colors the views, reads the type, sizes the sheet, prepares the map WebView and wires the sheet
 * callbacks. setData then picks the titles, adapter and map URL for that type. A tap on an item
 * stores the choice in the App basket after a short delay, reports its name to
 * DeliveryPointSelectionListener and dismisses the sheet. The toolbar and the small sheet header
 * swap places as the sheet expands and collapses.
 */
package ru.dalnedor.otf.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.WebViewActivity;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.adapter.PickupPointSelectableAdapter;
import ru.dalnedor.otf.core.adapter.RegionsAdapter;
import ru.dalnedor.otf.core.model.PointSelfDelivery;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.ParametersManager;

public class RegionFragment extends BottomSheetDialogFragment {

    private static final String ARG_TYPE = "type";
    /**
     * Stays 0 when no arguments are set, which selects the region mode; setData and the open-map
     * link both branch on it.
     */
    private int type;

    private TextView tvOpenMap, tvTitleToolbar, tvTitleSheet;
    private RecyclerView rvRegions;
    private AppBarLayout appBarLayout;
    private WebView webViewMap;
    private ImageButton btnClose;
    private BottomSheetBehavior bottomSheetBehavior;
    private ProgressBar progressBar;
    private FrameLayout layoutMap;
    private View viewDivider;
    private LinearLayout layoutSheetHeader;
    private LinearLayout layout, layoutBottom;


    /**
     * Public no-argument constructor the framework uses to re-create the fragment; the type is
     * supplied through newInstance instead.
     */
    public RegionFragment() {

    }

    /**
     * Stores the type in the arguments Bundle under ARG_TYPE, from which onCreateDialog reads it
     * back.
     */
    public static RegionFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        RegionFragment fragment = new RegionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View sheetView = View.inflate(getContext(), R.layout.fragment_region, null);
        dialog.setContentView(sheetView);

        appBarLayout = sheetView.findViewById(R.id.appBarLayout);
        webViewMap = sheetView.findViewById(R.id.webViewMap);
        rvRegions = sheetView.findViewById(R.id.rvRegions);
        layoutSheetHeader = sheetView.findViewById(R.id.layoutSheetHeader);
        tvTitleToolbar = sheetView.findViewById(R.id.tvTitleToolbar);
        tvTitleSheet = sheetView.findViewById(R.id.tvTitleSheet);
        tvOpenMap = sheetView.findViewById(R.id.tvOpenMap);
        btnClose = sheetView.findViewById(R.id.btnClose);
        progressBar = sheetView.findViewById(R.id.progressBar);
        layoutMap = sheetView.findViewById(R.id.layoutMap);
        viewDivider = sheetView.findViewById(R.id.viewDivider);
        layout = sheetView.findViewById(R.id.layout);
        layoutBottom = sheetView.findViewById(R.id.layoutBottom);

        setColors();

        // Must run before setData, which branches on type to choose the list and the map URL.
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE, 0);
        }

        // The behavior is taken from the container around the content, which exists only after
        // setContentView.
        bottomSheetBehavior = BottomSheetBehavior.from((View) sheetView.getParent());

        // PEEK_HEIGHT_AUTO lets the behavior compute the collapsed height itself.
        bottomSheetBehavior.setPeekHeight(BottomSheetBehavior.PEEK_HEIGHT_AUTO);
        // The bottom part gets at least the screen height minus one action bar, so it fills the
        // space under the toolbar when expanded. For example, a 2000px screen with a 168px action
        // bar gives a 1832px minimum.
        layoutBottom.setMinimumHeight(Resources.getSystem().getDisplayMetrics().heightPixels - getActionBarSize());

        WebSettings webSetting = webViewMap.getSettings();
        webSetting.setJavaScriptEnabled(true);

        // The progress bar stays visible until a page finishes loading, then is taken out of the
        // layout with GONE.
        webViewMap.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        // setData can start the map load, so it comes after the WebView client is set; otherwise
        // the finished callback that hides the progress bar would be missed.
        setData();

        // The toolbar starts at zero height while the header keeps its layout height, matching the
        // collapsed state that onStart sets.
        hideView(appBarLayout);

        // On expand, the toolbar gets the action-bar height and the header shrinks to 0; on
        // collapse, they swap back. A fully dragged-down sheet is hidden, and that is turned into
        // a dismiss.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                    showView(appBarLayout, getActionBarSize());
                    hideView(layoutSheetHeader);
                }

                if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                    hideView(appBarLayout);
                    showView(layoutSheetHeader, getActionBarSize());
                }

                if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        btnClose.setOnClickListener(v -> dismiss());

        // Opens WebViewActivity with the same URL, chosen by type, that setData loads into the
        // embedded map.
        tvOpenMap.setOnClickListener(v -> {
            Intent i = new Intent(getContext(), WebViewActivity.class);
            i.putExtra(WebViewActivity.EXTRA_TITLE_ACTIVITY, "Карта");
            if (type == 0)
                i.putExtra(WebViewActivity.EXTRA_URL_PAGE, ParametersManager.getUrlZonesDelivery(getContext()));
            else
                i.putExtra(WebViewActivity.EXTRA_URL_PAGE, ParametersManager.getUrlPickupPoints(getContext()));
            startActivity(i);
        });

        return dialog;
    }

    /**
     * Optional; when it is null, a selection is still stored in the basket and the sheet still
     * closes.
     */
    private DeliveryPointSelectionListener deliveryPointSelectionListener;

    public void setRegionSelectionListener(DeliveryPointSelectionListener listener) {
        this.deliveryPointSelectionListener = listener;
    }

    /**
     * Fills the titles and list for the current type and loads the map only when that type's URL
     * is non-empty.
     */
    private void setData() {
        // The branch below replaces this value; a null or empty result skips the map section at
        // the end.
        String mapUrl = "";

        if (type == 0) {
            tvTitleToolbar.setText("Доставка");
            tvTitleSheet.setText("Доставка");

            mapUrl = ParametersManager.getUrlZonesDelivery(getContext());

            Region defaultRegion = App.getBasket().getRegion();
            // Passes the current basket region's id, or -1 when none is set, so the adapter can
            // mark it. Pickup points follow the same -1 rule below.
            RegionsAdapter adapter = new RegionsAdapter(Repository.getRegions(), defaultRegion != null ? defaultRegion.getId() : -1,
                    region -> new Handler().postDelayed(() -> {

                        // Runs 600 ms after the tap, on a Handler bound to the thread that handled
                        // the tap. The basket is updated first, then the listener gets the
                        // region's name rather than the region itself.
                        App.getBasket().setRegion(region);

                        if (deliveryPointSelectionListener != null) {
                            deliveryPointSelectionListener.onRegionSelected(region.getName());
                        }

                        dismiss();
                    }, 600));
            rvRegions.setAdapter(adapter);
        } else {
            tvTitleToolbar.setText("Самовывоз");
            tvTitleSheet.setText("Самовывоз");

            mapUrl = ParametersManager.getUrlPickupPoints(getContext());

            PointSelfDelivery defaultPoint = App.getBasket().getPickupPoint();
            // Mirrors the region branch: the basket's current pickup point id, or -1, is marked as
            // the default.
            PickupPointSelectableAdapter adapter = new PickupPointSelectableAdapter(Repository.getPointsSelfDelivery(),
                    defaultPoint != null? defaultPoint.getId() : -1, point -> new Handler().postDelayed(() -> {

                        // Stores the point and then reports its name through the same
                        // onRegionSelected method that regions use.
                        App.getBasket().setPickupPoint(point);

                        if (deliveryPointSelectionListener != null) {
                            deliveryPointSelectionListener.onRegionSelected(point.getName());
                        }

                        dismiss();
                    }, 600));
            rvRegions.setAdapter(adapter);
        }

        // Only a non-empty URL makes the map area, its open link and the divider visible; when the
        // load finishes, the WebView client hides the progress bar.
        if (mapUrl != null && !mapUrl.isEmpty()) {
            layoutMap.setVisibility(View.VISIBLE);
            tvOpenMap.setVisibility(View.VISIBLE);
            viewDivider.setVisibility(View.VISIBLE);
            webViewMap.loadUrl(mapUrl);
        }
    }

    private void setColors() {
        appBarLayout.setBackgroundColor(ColorManager.getPrimaryColor(getContext()));
        tvTitleToolbar.setTextColor(ColorManager.getPrimaryTextColor(getContext()));
        tvTitleSheet.setTextColor(ColorManager.getPrimaryTextColor(getContext()));
        tvOpenMap.setTextColor(ColorManager.getAccentColor(getContext()));
        btnClose.setColorFilter(ColorManager.getPrimaryTextColor(getContext()));
        viewDivider.setBackgroundColor(ColorManager.getDividerColor());
        progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getAccentColor(getContext()), PorterDuff.Mode.MULTIPLY);
        // setTint on a mutated copy recolors only this header's background, not other users of the
        // drawable.
        layoutSheetHeader.getBackground().mutate().setTint(ColorManager.getDialogBackgroundColor(getContext()));
        layoutBottom.setBackgroundColor(ColorManager.getDialogBackgroundColor(getContext()));
        webViewMap.setBackgroundColor(ColorManager.getDialogBackgroundColor(getContext()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start, including a return from the map activity, asks for the collapsed state.
        // When the state actually changes, the callback hides the toolbar and restores the header.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Sets the height to 0 instead of using GONE; showView later sets an explicit pixel height, so
     * the original layout height is not restored.
     */
    private void hideView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.height = 0;
        view.setLayoutParams(p);
    }

    private void showView(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Reads the theme's actionBarSize attribute in pixels, giving 0 when the theme lacks it;
     * recycle returns the TypedArray to the framework.
     */
    private int getActionBarSize() {
        TypedArray tv = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int size = (int) tv.getDimension(0, 0);
        tv.recycle();
        return size;
    }

    /**
     * Package-private; receives the display name of the chosen region or pickup point.
     */
    interface DeliveryPointSelectionListener {
        void onRegionSelected(String title);
    }
}
