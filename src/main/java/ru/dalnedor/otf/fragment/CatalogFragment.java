/*
 * Builds the menu screen: a horizontal strip of promotions, a two-column product grid grouped by
 * category with a matching tab bar, and a floating basket bar. onCreateView binds the views, tints
 * them from ColorManager, fills the grid and promo strip from Repository, and then runs any launch
 * action passed in the arguments. Tab taps scroll the grid to a category header, and scrolling the
 * grid selects the matching tab; the scrollListOnTabSelect flag keeps the two from driving each
 * other. Product taps open ProductActivity, buy taps add straight to the shared basket unless
 * options or an age confirmation are needed, and the basket bar is refreshed in onResume and
 * updateBasketWidget.
 */
package ru.dalnedor.otf.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import ru.dalnedor.otf.CityActivity;
import ru.dalnedor.otf.ConstructorActivity;
import ru.dalnedor.otf.MainActivity;
import ru.dalnedor.otf.OrderReviewActivity;
import ru.dalnedor.otf.OrdersActivity;
import ru.dalnedor.otf.ProductActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.RestaurantActivity;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.CatalogProductsAdapter;
import ru.dalnedor.otf.core.adapter.PromoAdapter;
import ru.dalnedor.otf.core.listener.AppBarStateChangeListener;
import ru.dalnedor.otf.core.listener.CatalogListener;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.CatalogItem;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.StockItem;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.Settings;

/**
 * Serves as the listener for both adapters: product, buy and constructor callbacks come from
 * CatalogProductsAdapter, and promo taps come from PromoAdapter, so all navigation from the lists
 * starts here.
 */
public class CatalogFragment extends Fragment implements CatalogListener, ListClickListener<StockItem> {

    /**
     * Created in setProducts. The tab listener reads it to jump to a category, and the scroll
     * listener reads it to find visible items.
     */
    private GridLayoutManager layoutManager;
    private RecyclerView rvPromo;
    private TabLayout tabLayoutCategories;
    private CatalogProductsAdapter catalogProductsAdapter;
    private RecyclerView rvProducts;
    private AppBarLayout appBarLayout;
    /**
     * Holds the last state reported by the offset listener registered in onCreateView. Tab
     * selection collapses the app bar only when this is EXPANDED.
     */
    private AppBarStateChangeListener.State appBarState;
    private TextView tvAppName;
    /**
     * Cleared while the scroll listener selects a tab itself, so onTabSelected doesn't scroll the
     * grid back to the start of that category while the user is scrolling.
     */
    private boolean scrollListOnTabSelect = true;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private ImageView ivCity;
    private TextView tvCity;
    private LinearLayout layoutBasket;
    private TextView tvBasketCount, tvBasketPrice;
    /**
     * Kept so that a new pulse can cancel the running one before it starts.
     */
    private ObjectAnimator objectAnimatorBasket;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_catalog, container, false);
        rvProducts = root.findViewById(R.id.rvProducts);
        // The host is cast to AppCompatActivity, so the fragment must be hosted by one for the
        // toolbar to become its action bar.
        toolbar = root.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        rvPromo = root.findViewById(R.id.rvPromo);
        tabLayoutCategories = root.findViewById(R.id.tabLayoutCategories);
        appBarLayout = root.findViewById(R.id.appBarLayout);
        tvAppName = root.findViewById(R.id.tvAppName);
        ivCity = root.findViewById(R.id.ivCity);
        tvCity = root.findViewById(R.id.tvCity);
        coordinatorLayout = root.findViewById(R.id.coordinatorLayout);
        tvBasketCount = root.findViewById(R.id.tvBasketCount);
        tvBasketPrice = root.findViewById(R.id.tvBasketPrice);
        layoutBasket = root.findViewById(R.id.layoutBasket);

        // A non-empty restaurant name takes precedence and opens RestaurantActivity. Otherwise, a
        // city ID other than -1 shows the city name and opens CityActivity. Otherwise, only the
        // app name is set, and the city icon and text keep their layout visibility.
        if (Settings.getRestaurantName(getContext()) != null && !Settings.getRestaurantName(getContext()).isEmpty()) {
            ivCity.setVisibility(View.VISIBLE);
            tvCity.setVisibility(View.VISIBLE);
            tvCity.setText(Settings.getRestaurantName(getContext()));
            View.OnClickListener listener = view -> {
                startActivity(new Intent(getActivity(), RestaurantActivity.class));
            };
            ivCity.setOnClickListener(listener);
            tvCity.setOnClickListener(listener);
        } else if (Settings.getCityID(getContext()) != -1) {
            ivCity.setVisibility(View.VISIBLE);
            tvCity.setVisibility(View.VISIBLE);
            tvCity.setText(Settings.getCityName(getContext()));
            View.OnClickListener listener = view -> {
                startActivity(new Intent(getActivity(), CityActivity.class));
            };
            ivCity.setOnClickListener(listener);
            tvCity.setOnClickListener(listener);
        } else {
            tvAppName.setText(getString(R.string.app_name));
        }


        setColors();

        // setProducts adds the tabs before the tab listener below is registered. TabLayout selects
        // the first added tab by itself, so this order keeps that automatic selection from
        // scrolling the list.
        setProducts();


        tabLayoutCategories.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // For example, tapping the third tab looks up the adapter position of category 2's
                // entry and places it at the top with offset 0. If the app bar is expanded, it is
                // collapsed first.
                if (scrollListOnTabSelect) {
                    if (appBarState == AppBarStateChangeListener.State.EXPANDED) {
                        appBarLayout.setExpanded(false);
                    }
                    layoutManager.scrollToPositionWithOffset(catalogProductsAdapter.getCategoryPosition(tab.getPosition()), 0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab repeats the jump, so the tap brings the list back to the
            // start of that category after the user has scrolled within it.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (scrollListOnTabSelect) {
                    if (appBarState == AppBarStateChangeListener.State.EXPANDED) {
                        appBarLayout.setExpanded(false);
                    }
                    layoutManager.scrollToPositionWithOffset(catalogProductsAdapter.getCategoryPosition(tab.getPosition()), 0);
                }
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                appBarState = state;
            }
        });


        setStocks();

        // Tapping the title selects the first tab, and the tab listener then scrolls the grid back
        // to the first category.
        tvAppName.setOnClickListener((v) -> {
            if (tabLayoutCategories.getTabCount() > 0) {
                tabLayoutCategories.getTabAt(0).select();
            }
        });

        // Launch actions run only after views and adapters are set up, because they reuse the
        // click handlers below. Missing keys read as 0, and any type not listed does nothing.
        // Lookups that return null are skipped without feedback.
        if (getArguments() != null) {
            int actionType = getArguments().getInt("action_type", 0);
            int actionId = getArguments().getInt("action_id", 0);
            // 2 - promo, 3 - product, 4 - orders, 5 - order review
            switch (actionType) {
                case 2: {
                    StockItem item = Repository.getStockByID(actionId);
                    if (item != null) {
                        onItemClick(item);
                    }
                    break;
                }
                case 3: {
                    ProductItem item = Repository.getProductFromMenuById(actionId);
                    if (item != null) {
                        onProductClick(item);
                    }
                    break;
                }
                case 4: {
                    Intent ordersIntent = new Intent(getActivity(), OrdersActivity.class);
                    ordersIntent.putExtra(OrdersActivity.PARAM_ORDER_ID, actionId);
                    startActivity(ordersIntent);
                    break;
                }
                case 5: {
                    Intent reviewIntent = new Intent(getActivity(), OrderReviewActivity.class);
                    OrderInfo orderInfo = Repository.getOrderById(actionId);
                    if (orderInfo != null) {
                        // The order is passed as a JSON string, the same way products are passed
                        // to ProductActivity.
                        reviewIntent.putExtra(OrderReviewActivity.PARAM_ORDER, new Gson().toJson(orderInfo));
                        startActivity(reviewIntent);
                    }
                    break;
                }
            }
        }
        // The tap is handled by MainActivity. Under any other host it does nothing.
        layoutBasket.setOnClickListener((v) -> {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).goToBasket();
            }
        });
        return root;
    }

    /**
     * Tints every themed view from ColorManager. The SRC_ATOP filters recolor the drawables while
     * keeping the transparent areas of their shapes.
     */
    private void setColors() {
        toolbar.setBackgroundColor(ColorManager.getPrimaryColor(getContext()));
        appBarLayout.setBackgroundColor(ColorManager.getPrimaryColor(getContext()));
        coordinatorLayout.setBackgroundColor(ColorManager.getBackgroundColor(getContext()));
        tabLayoutCategories.setBackgroundColor(ColorManager.getBackgroundColor(getContext()));
        rvProducts.setBackgroundColor(ColorManager.getBackgroundColor(getContext()));
        tvCity.setTextColor(ColorManager.getPrimaryTextColor(getContext()));
        ivCity.setColorFilter(ColorManager.getPrimaryTextColor(getContext()));
        tvAppName.setTextColor(ColorManager.getPrimaryTextColor(getContext()));
        layoutBasket.getBackground().setColorFilter(ColorManager.getPrimaryColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        tvBasketCount.setTextColor(ColorManager.getPrimaryTextColor(getContext()));
        tvBasketPrice.getBackground().setColorFilter(ColorManager.getPrimaryTextColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        // The price text sits on a background tinted with the primary text color, so it is set to
        // white on a dark tint and black on a light one.
        tvBasketPrice.setTextColor(Utils.isColorDark(ColorManager.getPrimaryTextColor(getContext())) ? Color.WHITE : Color.BLACK);

        // Unselected tabs use the tab color, and the selected tab uses the accent color.
        tabLayoutCategories.setTabTextColors(ColorManager.getTabColor(getContext()), ColorManager.getAccentColor(getContext()));
    }

    private void updateBasket() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateBasket();
        }
    }

    /**
     * The strip scrolls horizontally, and LinearSnapHelper settles on the item nearest the center.
     * The layout params are cast to FrameLayout.LayoutParams, so rvPromo's parent must be a
     * FrameLayout.
     */
    private void setStocks() {
        rvPromo.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        PromoAdapter adapter = new PromoAdapter(getContext(), Repository.getStocks());
        adapter.setListener(this);
        rvPromo.setAdapter(adapter);
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(rvPromo);
        // With no promos, the strip's margins are dropped. With exactly one, the strip wraps the
        // item's width and is centered instead of spanning the row.
        if (Repository.getStocks().size() == 0) {
            ((FrameLayout.LayoutParams) rvPromo.getLayoutParams()).setMargins(0, 0, 0, 0);
        } else if (Repository.getStocks().size() == 1) {
            rvPromo.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((FrameLayout.LayoutParams) rvPromo.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }
    }

    @Override
    public void onItemClick(StockItem item) {
        // The view lookups run after show() on the content view that was inflated and set above.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_promo, null);
        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.show();
        ImageView ivArrow = dialogView.findViewById(R.id.ivArrow);
        ImageView ivPicture = dialogView.findViewById(R.id.ivPicture);
        TextView tvName = dialogView.findViewById(R.id.tvName);
        TextView tvDescription = dialogView.findViewById(R.id.tvDescription);
        ConstraintLayout layout = dialogView.findViewById(R.id.layout);

        int width = Utils.getScreenWidth(getActivity());
        // The division happens before the multiplication, so a 1000 px screen gives 333 * 2 = 666
        // px. This value is the width passed to Glide's override.
        int dialogImageWidth = (width / 3 * 2);

        // mutate() gives this background its own drawable state, so the tint doesn't carry over to
        // other views that use the same resource.
        layout.getBackground().mutate().setColorFilter(ColorManager.getDialogBackgroundColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        tvName.setTextColor(ColorManager.getBackgroundTextColor(getContext()));
        tvDescription.setTextColor(ColorManager.getBackgroundTextColor(getContext()));

        // The image is loaded only for a non-empty URL; otherwise ivPicture keeps whatever the
        // layout gives it. getImgUrl is dereferenced here, so it must not return null.
        if (!item.getImgUrl().isEmpty()) {
            Glide.with(getContext())
                    .load(item.getImgUrl())
                    .transform(new RoundedCorners((int) getContext().getResources().getDimension(R.dimen.corner_radius)))
                    .override(dialogImageWidth, 10)
                    .into(ivPicture);
        }
        tvName.setText(item.getName());
        tvDescription.setText(item.getDescription());

        ivArrow.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
        });
    }

    @Override
    public void onConstructorClick(int constructorID) {
        // Opens the constructor with its ID, using request code 1, the same code the product
        // screens use.
        Intent intent = new Intent(getContext(), ConstructorActivity.class);
        intent.putExtra(ConstructorActivity.PARAM_ID, constructorID);
        startActivityForResult(intent, 1);
    }

    private void setProducts() {
        // With fewer than two categories the tab bar is hidden. The tabs are still added, because
        // the scroll listener selects them by category number.
        if (Repository.getMenuCategories().size() < 2) {
            tabLayoutCategories.setVisibility(View.GONE);
        }
        for (Category category : Repository.getMenuCategories()) {
            tabLayoutCategories.addTab(tabLayoutCategories.newTab().setText(category.getName()));
        }
        layoutManager = new GridLayoutManager(getContext(), 2);
        // The lookup reads catalogProductsAdapter only when the grid lays out items, which happens
        // after the field is assigned below.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 2 takes one column, types 1, 3 and 4 take the full row
                switch (catalogProductsAdapter.getItemViewType(position)) {
                    case CatalogItem.TYPE_PRODUCT:
                        return 1;
                    case CatalogItem.TYPE_CATEGORY:
                    case CatalogItem.TYPE_DIVIDER:
                    case CatalogItem.TYPE_CONSTRUCTOR:
                        return 2;
                    default:
                        return 0;
                }
            }
        });
        rvProducts.setLayoutManager(layoutManager);
        // The adapter receives this fragment as its CatalogListener, so product, buy and
        // constructor taps come back to the methods in this class.
        catalogProductsAdapter = new CatalogProductsAdapter(Repository.getCatalogItems(), getContext(), this);
        rvProducts.setAdapter(catalogProductsAdapter);

        rvProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int itemPosition = 0;
            int tabNumber = 0;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When scrolling down, the listener tracks the last fully visible item. When
                // scrolling up or when dy is 0, it tracks the first. NO_POSITION means no item is
                // fully visible, and the call returns without changing the tab.
                if (dy > 0) {
                    itemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                } else {
                    itemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                }
                if (itemPosition == RecyclerView.NO_POSITION) return;
                tabNumber = catalogProductsAdapter.getItemAt(itemPosition).getCategoryNumber();
                // For example, if scrolling down leaves an item of category 3 last fully visible
                // while tab 1 is selected, tab 3 is selected. The flag is cleared around select()
                // so onTabSelected doesn't move the list.
                if (itemPosition >= 0 && tabNumber != tabLayoutCategories.getSelectedTabPosition()) {
                    scrollListOnTabSelect = false;
                    tabLayoutCategories.getTabAt(tabNumber).select();
                    scrollListOnTabSelect = true;
                }
            }
        });
    }

    @Override
    public void onProductClick(ProductItem item) {
        // Gson serializes the product with its explicit class for ProductActivity, and request
        // code 1 is used.
        Intent productIntent = new Intent(getActivity(), ProductActivity.class);
        productIntent.putExtra(ProductActivity.PARAM_PRODUCT, new Gson().toJson(item, ProductItem.class));
        startActivityForResult(productIntent, 1);
    }

    @Override
    public void onProductBuyClick(ProductItem item) {
        // A product with any modifier groups goes to ProductActivity so the options can be chosen,
        // instead of going straight into the basket.
        if (item.getModGroups().size() > 0) {
            Intent productIntent = new Intent(getActivity(), ProductActivity.class);
            productIntent.putExtra(ProductActivity.PARAM_PRODUCT, new Gson().toJson(item, ProductItem.class));
            startActivityForResult(productIntent, 1);
        } else {
            // While the setting allows the alert, an age-restricted product needs confirmation.
            // Confirming adds the item and turns the alert off, so later restricted products go
            // straight in. The dialog theme is chosen by how dark the background color is.
            if (item.hasAgeRestriction() && Settings.isShowAgeRestrictionAlert(getContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                        Utils.isColorDark(ColorManager.getBackgroundColor(getContext())) ? R.style.DialogDark : R.style.DialogLight);
                // The title and message are wrapped in full-length spans so they take the
                // background text color regardless of the dialog theme.
                SpannableString title = new SpannableString(getString(R.string.age_restriction_title));
                title.setSpan(new ForegroundColorSpan(ColorManager.getBackgroundTextColor(getContext())), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString message = new SpannableString(getString(R.string.age_restriction_message));
                message.setSpan(new ForegroundColorSpan(ColorManager.getBackgroundTextColor(getContext())), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.age_restriction_ok, (dialogInterface, i) -> {
                    addToBasket(item);
                    Settings.setShowAgeRestrictionAlert(false, getContext());
                });
                AlertDialog alertDialog = builder.create();
                // The button colors are set in the show listener because getButton returns the
                // buttons only once the dialog has been shown.
                alertDialog.setOnShowListener(dialogInterface -> {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ColorManager.getAccentColor(getContext()));
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ColorManager.getAccentColor(getContext()));
                });
                // show() throws BadTokenException when the activity's window is no longer valid.
                // It is caught so the tap doesn't crash; no dialog appears and nothing is added.
                try {
                    alertDialog.show();
                } catch (WindowManager.BadTokenException e) {
                }
            } else {
                addToBasket(item);
            }
        }
    }

    private void addToBasket(ProductItem item) {
        // At least one unit is added: a minimal count of 0 gives 1, and a minimal count of 3 gives
        // 3. Afterwards, MainActivity refreshes its basket and badge.
        App.getBasket().addProduct(item, Math.max(1, item.getMinimalCount()));
        updateBasket();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateBasketBadge();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (App.getBasket().getCountItems() > 0) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).updateBasketBadge();
            }
            if (layoutBasket.getVisibility() != View.VISIBLE) {
                layoutBasket.setVisibility(View.VISIBLE);
            }
            tvBasketPrice.setText(Utils.formatMoney(App.getBasket().getTotalItemsCost()));
            tvBasketCount.setText(App.getBasket().getTextCountProducts());
        }
    }

    /**
     * When the basket is non-empty, this shows the bar, updates its text and plays a pulse. When
     * the basket is empty, it sets the bar to GONE.
     */
    public void updateBasketWidget() {
        if (App.getBasket().getCountItems() > 0) {
            if (layoutBasket.getVisibility() != View.VISIBLE) {
                layoutBasket.setVisibility(View.VISIBLE);
            }
            tvBasketPrice.setText(Utils.formatMoney(App.getBasket().getTotalItemsCost()));
            tvBasketCount.setText(App.getBasket().getTextCountProducts());
            if (objectAnimatorBasket != null) {
                objectAnimatorBasket.cancel();
            }
            // The pulse scales the bar to 1.2 over 310 ms, then repeats once in reverse, returning
            // to scale 1 after 620 ms. The cancel listener resets the scale to 1, so a cancelled
            // pulse doesn't leave the bar enlarged when the next one starts.
            objectAnimatorBasket = ObjectAnimator.ofPropertyValuesHolder(layoutBasket,
                    PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.2f));
            objectAnimatorBasket.setDuration(310);
            objectAnimatorBasket.setRepeatCount(1);
            objectAnimatorBasket.setRepeatMode(ObjectAnimator.REVERSE);
            objectAnimatorBasket.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    layoutBasket.setScaleX(1f);
                    layoutBasket.setScaleY(1f);
                }
            });
            objectAnimatorBasket.start();
        } else {
            if (layoutBasket.getVisibility() != View.GONE) {
                layoutBasket.setVisibility(View.GONE);
            }
        }
    }
}
