/*
 * Shows one product, parsed from JSON in the intent, and lets the user pick modifiers and a
 * quantity before adding it to App's basket. Modifier groups are built from the product's group
 * ids via Repository and given to ModGroupsAdapter, which holds the selection and the discounts;
 * every modifier or quantity change recomputes the shown total. Adding checks each group's minimum
 * and maximum, writes the selected modifiers onto the product and closes with RESULT_OK. A missing
 * or malformed product closes the screen at once.
 */
package ru.dalnedor.otf;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.ModGroupsAdapter;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.component.number_picker.NumberPicker;
import ru.dalnedor.otf.core.model.ModGroupItem;
import ru.dalnedor.otf.core.model.ModItem;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.SimpleModItem;
import ru.dalnedor.otf.core.settings.ColorManager;

public class ProductActivity extends LifecycleControlActivity {

    private static final String TAG = "OTF_ProductActivity";

    /**
     * Intent extra key holding the product as JSON.
     */
    public static final String PARAM_PRODUCT = "product";

    private LinearLayout layout;
    private LinearLayout layoutBuy;
    private ImageView ivPicture;
    private TextView tvName;
    private TextView tvWeight;
    private TextView tvDescription;
    private TextView tvPrice;
    private RecyclerView rvModGroups;
    private NumberPicker numberPicker;
    private ButtonOTF btnAdd;

    private ProductItem product;
    private ModGroupsAdapter modGroupsAdapter;
    /**
     * Each entry pairs a group with its modifiers; built once in onCreate and read by
     * checkModGroups.
     */
    private List<Pair<ModGroupItem, List<ModItem>>> modGroups;
    /**
     * Lowest quantity the picker and addToBasket allow; never below 1.
     */
    private int minimalCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        layout = findViewById(R.id.layout);
        layoutBuy = findViewById(R.id.layoutBuy);
        ivPicture = findViewById(R.id.ivPicture);
        tvName = findViewById(R.id.tvName);
        tvWeight = findViewById(R.id.tvWeight);
        tvDescription = findViewById(R.id.tvDescription);
        tvPrice = findViewById(R.id.tvTotalPrice);
        rvModGroups = findViewById(R.id.rvModGroups);
        numberPicker = findViewById(R.id.numberPickerCount);
        btnAdd = findViewById(R.id.btnAdd);

        String json = getIntent().getStringExtra(PARAM_PRODUCT);
        try {
            // A missing extra gives null without parsing; malformed JSON is caught and also leaves
            // null.
            product = json == null ? null : new Gson().fromJson(json, ProductItem.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Не удалось разобрать товар: " + json, e);
            product = null;
        }
        if (product == null) {
            Log.e(TAG, "Не передан товар");
            finish();
            // The return is needed because finish does not stop onCreate; the setup below would
            // use a null product.
            return;
        }

        // A null name gives an empty title.
        getSupportActionBar().setTitle(product.getName() == null ? "" : product.getName());
        setColors();
        setData();

        modGroups = getModGroups();
        // The adapter calls back on each modifier change so the total follows the selection.
        modGroupsAdapter = new ModGroupsAdapter(modGroups, modItem -> updatePrice());
        rvModGroups.setAdapter(modGroupsAdapter);

        // A product minimum below 1, such as 0, becomes 1; a minimum of 3 stays 3.
        minimalCount = Math.max(1, product.getMinimalCount());
        numberPicker.setValue(minimalCount);
        numberPicker.setOnDecreaseClickListener(v -> {
            // Decrease works only above the minimum, so the picker never shows fewer than
            // minimalCount.
            if (numberPicker.getValue() > minimalCount) {
                numberPicker.decrement();
            }
        });
        numberPicker.setOnValueChangedListener((value, action) -> updatePrice());

        btnAdd.setOnClickListener(v -> addToBasket());

        // Shows the starting total before any interaction.
        updatePrice();
    }

    private void setData() {
        tvName.setText(product.getName());

        if (product.getWeight() != null && !product.getWeight().isEmpty()) {
            tvWeight.setVisibility(View.VISIBLE);
            tvWeight.setText(product.getWeight());
        } else {
            tvWeight.setVisibility(View.GONE);
        }

        if (product.getDescription() != null && !product.getDescription().isEmpty()) {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(product.getDescription());
        } else {
            tvDescription.setVisibility(View.GONE);
        }

        // The placeholder is shown while loading and also when the image fails.
        Glide.with(this)
                .load(product.getImgUrl())
                .placeholder(R.drawable.ic_product_placeholder)
                .error(R.drawable.ic_product_placeholder)
                .into(ivPicture);
    }

    /** Группы модификаторов товара с их модификаторами (группы без модификаторов пропускаются) */
    private List<Pair<ModGroupItem, List<ModItem>>> getModGroups() {
        List<Pair<ModGroupItem, List<ModItem>>> groups = new ArrayList<>();
        // Null ids, unknown groups and groups with no modifiers are skipped, so they are neither
        // shown nor checked by checkModGroups.
        for (Integer groupId : product.getModGroups()) {
            if (groupId == null) continue;
            ModGroupItem group = Repository.getModGroupById(groupId);
            if (group == null) {
                Log.w(TAG, "Не найдена группа модификаторов " + groupId);
                continue;
            }
            List<ModItem> mods = Repository.getModsListByGroupId(groupId);
            if (mods.isEmpty()) {
                Log.w(TAG, "В группе модификаторов " + groupId + " нет модификаторов");
                continue;
            }
            groups.add(new Pair<>(group, mods));
        }
        return groups;
    }

    /** Цена единицы товара с выбранными модификаторами и скидками */
    private float getUnitPrice() {
        // Adds modifier prices, takes the percent discount, then the fixed discount, and floors at
        // zero: price 300 with 50 in modifiers gives 350, 10% off gives 315, minus 20 gives 295; a
        // fixed discount above the price gives 0.
        float price = product.getPrice() + modGroupsAdapter.getSelectedModsPrice();
        price -= price * modGroupsAdapter.getDiscountPercent() / 100f;
        price -= modGroupsAdapter.getDiscountSum();
        return Math.max(0, price);
    }

    private void updatePrice() {
        // Total is unit price times quantity: 295 x 2 shows 590, formatted as money.
        tvPrice.setText(Utils.formatMoney(getUnitPrice() * numberPicker.getValue()));
    }

    /** Название группы, в которой не выбрано нужное количество модификаторов, или null */
    private String checkModGroups() {
        // Groups are checked in list order and the first failing group's message is returned.
        for (Pair<ModGroupItem, List<ModItem>> pair : modGroups) {
            ModGroupItem group = pair.first;
            int selected = 0;
            for (SimpleModItem mod : modGroupsAdapter.getSelectedModsInGroup(group.getId())) {
                // Each selected modifier counts at least once, so a count of 0 still adds 1.
                selected += Math.max(1, mod.getCount());
            }

            int min = group.getMinCountMod();
            if (group.isRequired()) {
                // A required group needs at least one modifier even if its minimum is 0.
                min = Math.max(1, min);
            }
            if (selected < min) {
                // With a minimum of 2 and one selected the message asks for at least 2; a minimum
                // of 1 asks for a choice.
                if (min > 1) {
                    return "Выберите не менее " + min + " в группе «" + group.getName() + "»";
                }
                return "Выберите вариант в группе «" + group.getName() + "»";
            }

            int max = group.getMaxCountMod();
            // A maximum of 0 or less sets no upper limit; with maximum 3, modifiers counted 2 and
            // 2 give 4 and fail.
            if (max > 0 && selected > max) {
                return "В группе «" + group.getName() + "» можно выбрать не более " + max;
            }
        }
        return null;
    }

    private void addToBasket() {
        String error = checkModGroups();
        if (error != null) {
            MessageManager.showDialog(this, error);
            return;
        }

        // Takes the larger of the minimum and the picker value, so the added count never falls
        // below minimalCount.
        int count = Math.max(minimalCount, numberPicker.getValue());
        product.setSelectedModifiers(modGroupsAdapter.getSelectedMods());
        App.getBasket().addProduct(product, count);
        Log.d(TAG, "Добавлен в корзину: " + product.getName() + " x" + count);

        setResult(RESULT_OK);
        finish();
    }

    private void setColors() {
        Utils.setActionBarColors(this, true);

        layout.setBackgroundColor(ColorManager.getBackgroundColor(this));
        layoutBuy.setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvName.setTextColor(ColorManager.getBackgroundTextColor(this));
        tvWeight.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        tvDescription.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        tvPrice.setTextColor(ColorManager.getBackgroundTextColor(this));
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
