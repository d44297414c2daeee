/*
 * Shows the stored user's bonus balance and two optional text blocks on spending and earning
 * bonuses, coloured from ColorManager. The catalog button closes the screen with RESULT_CATALOG so
 * the caller can react to it. Up closes the screen with the default result.
 */
package ru.dalnedor.otf;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.LocalizationManager;
import ru.dalnedor.otf.core.settings.Settings;

/**
 * Бонусный счёт пользователя и описание, как бонусы тратить и получать.
 * Результат RESULT_CATALOG - перейти в каталог (ProfileFragment).
 */
public class BonusesActivity extends LifecycleControlActivity {

    private static final String TAG = "OTF_Bonuses";
    /**
     * The value 1 equals Activity.RESULT_FIRST_USER and differs from RESULT_OK (-1) and
     * RESULT_CANCELED (0), so the caller can tell a catalog request from a plain close.
     */
    public static final int RESULT_CATALOG = 1;

    private TextView tvBalance;
    private TextView tvBalanceTitle;
    private TextView tvHowToSpendTitle;
    private TextView tvHowToSpend;
    private TextView tvHowToGetTitle;
    private TextView tvHowToGet;
    private ButtonOTF btnCatalog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonuses);

        tvBalance = findViewById(R.id.tvBalance);
        tvBalanceTitle = findViewById(R.id.tvBalanceTitle);
        tvHowToSpendTitle = findViewById(R.id.tvHowToSpendTitle);
        tvHowToSpend = findViewById(R.id.tvHowToSpend);
        tvHowToGetTitle = findViewById(R.id.tvHowToGetTitle);
        tvHowToGet = findViewById(R.id.tvHowToGet);
        btnCatalog = findViewById(R.id.btnCatalog);

        //noinspection ConstantConditions
        getSupportActionBar().setTitle("Бонусы");
        setColors();
        setData();

        // The result is set before finish so it reaches the caller.
        btnCatalog.setOnClickListener(v -> {
            setResult(RESULT_CATALOG);
            finish();
        });
    }

    private void setColors() {
        Utils.setActionBarColors(this, true);

        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvBalanceTitle.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        tvBalance.setTextColor(ColorManager.getAccentColor(this));
        tvHowToSpendTitle.setTextColor(ColorManager.getBackgroundTextColor(this));
        tvHowToSpend.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        tvHowToGetTitle.setTextColor(ColorManager.getBackgroundTextColor(this));
        tvHowToGet.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
    }

    private void setData() {
        User user = Settings.getUser(this);
        // Without a stored user the balance text comes from a default-constructed User, so the
        // screen still shows a value.
        tvBalance.setText((user != null ? user : new User()).getBonusesString());

        setDescription(tvHowToSpendTitle, tvHowToSpend, LocalizationManager.getHowToSpendBonusDescription(this));
        setDescription(tvHowToGetTitle, tvHowToGet, LocalizationManager.getHowToGetBonusDescription(this));
    }

    /** Описание с заголовком; без текста от сервера оба скрыты */
    private void setDescription(TextView title, TextView text, String description) {
        // A null or empty description hides both views. The text is reset to "" so no earlier text
        // stays in the hidden view.
        boolean hasText = description != null && !description.isEmpty();
        title.setVisibility(hasText ? View.VISIBLE : View.GONE);
        text.setVisibility(hasText ? View.VISIBLE : View.GONE);
        text.setText(hasText ? description : "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without setting a result, so the caller receives RESULT_CANCELED rather than
        // RESULT_CATALOG.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
