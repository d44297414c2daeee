/*
 * Shows one constructor item, looked up by the id passed in the intent, as a list of sections the
 * user fills in through ConstructorSectionsAdapter. The adapter reports each changed section back
 * through onItemClick, which stores it in the working copy, re-runs the adapter's verify() and
 * enables the buy button only when nothing is missing. Price is recomputed on every selection or
 * quantity change. Buying plays a banner animation and, when it ends, adds the item to the basket
 * and closes. The basket button closes with a result code instead.
 */
package ru.dalnedor.otf;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.ConstructorSectionsAdapter;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.component.number_picker.NumberPicker;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.Section;
import ru.dalnedor.otf.core.settings.ColorManager;

public class ConstructorActivity extends LifecycleControlActivity implements ListClickListener<Section> {

    /**
     * Intent extra key for the item id; a missing extra reads as -1, which closes the screen.
     */
    public static  final String PARAM_ID = "constructor_id";

    /**
     * Working copy being configured; onItemClick replaces its sections and its total drives the
     * price.
     */
    ConstructorItem constructor;
    private FloatingActionButton btnClose;
    ConstraintLayout layoutAddedToBasket;
    private RecyclerView rvSections;
    private ButtonOTF btnBuy;
    NumberPicker numberPicker;
    private LinearLayout layoutBuy;
    private ConstraintLayout layout, layoutTitle;
    private TextView tvName, tvAddedProduct;
    private FloatingActionButton fabBasket;
    private ConstructorSectionsAdapter constructorSectionsAdapter;
    private ImageView ivEmoji2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constructor);

        btnClose = findViewById(R.id.btnClose);
        layoutTitle = findViewById(R.id.layoutTitle);
        rvSections = findViewById(R.id.rvSections);
        btnBuy = findViewById(R.id.btnBuy);
        numberPicker = findViewById(R.id.numberPicker);
        layoutBuy = findViewById(R.id.layoutBuy);
        layout = findViewById(R.id.layout);
        tvName = findViewById(R.id.tvName);
        fabBasket = findViewById(R.id.fabBasket);
        tvAddedProduct = findViewById(R.id.tvAddedProduct);
        layoutAddedToBasket = findViewById(R.id.layoutAddedToBasket);
        ivEmoji2 = findViewById(R.id.ivEmoji2);

        rvSections.setLayoutManager(new LinearLayoutManager(this));

        // Keep the last sections visible above the buy panel
        layoutBuy.post(() -> rvSections.setPadding(0, 0, 0, layoutBuy.getHeight()));

        int id = getIntent().getIntExtra(PARAM_ID, -1);
        if (id == -1) {
            // The return is needed because finish() does not stop onCreate; without it the code
            // below would run with no item loaded.
            finish();
            return;
        }

        // Section edits made on this screen are applied to the clone, not to the object Repository
        // returned.
        constructor = Repository.getConstructorById(id).clone();

        setColors();

        setData();

        // Moves the close and basket buttons below the status bar by inset plus 30px (inset 72
        // gives margin 102) and pads the bottom by the navigation inset; insets are returned
        // unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(btnClose, (v, w) -> {
            ((ConstraintLayout.LayoutParams) btnClose.getLayoutParams()).topMargin = w.getSystemWindowInsetTop() + 30;
            ((ConstraintLayout.LayoutParams) fabBasket.getLayoutParams()).topMargin = w.getSystemWindowInsetTop() + 30;
            layout.setPadding(0, 0, 0, w.getSystemWindowInsetBottom());

            return w;
        });

        btnClose.setOnClickListener(v -> {
            finish();
        });

        // A quantity change only reprices; the button's enabled state is left as it is.
        numberPicker.setOnValueChangedListener((value, action) -> {
            updatePrice();
        });

        btnBuy.setOnClickListener(v -> {
            // verify() returns the names of sections with nothing chosen; the first is named in
            // the dialog and nothing is added.
            List<String> list = constructorSectionsAdapter.verify();
            if (list != null && list.size() > 0) {
                MessageManager.showDialog(this, String.format("В группе \"%s\" не выбрано ни одного пункта", list.get(0)));
                return;
            }

            tvAddedProduct.setText(constructor.getName());
            // Slides the banner from one full height above its place down to 50px over 500 ms;
            // height 200 gives -200 to 50. setFillAfter keeps it at the end position.
            TranslateAnimation addedToBasketAnimation = new TranslateAnimation(0.0f,0.0f,layoutAddedToBasket.getMeasuredHeight() * -1,50.0f);
            addedToBasketAnimation.setDuration(500);
            addedToBasketAnimation.setFillAfter(true);
            addedToBasketAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    layoutAddedToBasket.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The basket addition and finish wait for the animation to end, so the banner
                    // is seen first; the quantity is read at that moment.
                    App.getBasket().addConstructorItem(constructor, numberPicker.getValue());
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            layoutAddedToBasket.startAnimation(addedToBasketAnimation);
        });

        fabBasket.setOnClickListener(v -> {
            // Only signals the caller to open the basket; nothing is added here.
            setResult(MainActivity.RESULT_OPEN_BASKET);
            finish();
        });
    }

    private void setColors() {
        // A light accent gets dark status-bar icons; that flag exists only from API 23.
        if (!Utils.isColorDark(ColorManager.getAccentColor(this)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        layoutTitle.setBackgroundColor(ColorManager.getAccentColor(this));
        // Lets the title draw under the system bars, which is why the insets listener adds margins
        // and padding.
        layoutTitle.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        layout.setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvName.setTextColor(ColorManager.getBackgroundTextColor(this));
    }

    private void setData() {
        constructorSectionsAdapter = new ConstructorSectionsAdapter(this.constructor.getSectionsList(), this);
        rvSections.setAdapter(constructorSectionsAdapter);

        // Shows zero until the first selection reprices.
        btnBuy.setText(Utils.formatMoney(0));

        tvName.setText(constructor.getName());
        String name = constructor.getName().toLowerCase();
        // Matches the lowercased name against both Cyrillic and Latin spellings.
        if (name.contains("вок") || name.contains("wok")) {
            ivEmoji2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(Section item) {
        for (int i = 0; i < constructor.getSectionsList().size(); i++) {
            if (constructor.getSectionsList().get(i).getId() == item.getId()) {
                constructor.getSectionsList().set(i, item);
                break;
            }
        }
        if (constructorSectionsAdapter.verify().size() == 0) {
            btnBuy.setEnabled(true);
        } else {
            btnBuy.setEnabled(false);
        }
        updatePrice();
    }

    private void updatePrice() {
        // Amount is computeTotalSum() times quantity, e.g. 350 × 3 = 1050; enabled shows it inside
        // add_to_basket, disabled shows the bare amount.
        if (btnBuy.isEnabled()) {
            btnBuy.setText(getString(R.string.add_to_basket, Utils.formatMoney(constructor.computeTotalSum() * numberPicker.getValue())));
        } else {
            btnBuy.setText(Utils.formatMoney(constructor.computeTotalSum() * numberPicker.getValue()));
        }
    }
}
