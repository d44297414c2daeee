/*
 * Lets the user rate a past order with stars, tick complaint chips and write a comment, then sends
 * all of it as a ReviewRequest. The order arrives as JSON under PARAM_ORDER and is parsed with
 * Gson; without extras the activity finishes at once. ReviewStarsAdapter reports each rating
 * change to a callback that swaps the title and shows or hides the complaint section. sendReview
 * reads the adapter's current rating, the texts of checked chips and the comment, showing a
 * loading button while the request runs. Success closes the screen, and a network failure shows an
 * error dialog.
 */
package ru.dalnedor.otf;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.OrdersProductsAdapter;
import ru.dalnedor.otf.core.adapter.ReviewStarsAdapter;
import ru.dalnedor.otf.core.component.EditTextOTF;
import ru.dalnedor.otf.core.component.ProgressButtonOTF;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.request.ReviewRequest;
import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.core.settings.ColorManager;

public class OrderReviewActivity extends LifecycleControlActivity {

    /**
     * Intent extra key whose value must be an OrderInfo serialized as JSON.
     */
    public static String PARAM_ORDER = "order";

    private RecyclerView rvProducts;
    private EmojiTextView tvTitle;
    private TextView tvDislikeTitle;
    private RecyclerView rvStars;
    private ChipGroup chipGroupDislike;
    private FrameLayout layoutDone;
    private NestedScrollView scrollView;
    private EditTextOTF editTextCommentary;
    private ProgressButtonOTF btnDone;

    /**
     * Holds the current rating; sendReview reads it from here rather than from a copy kept in the
     * activity.
     */
    private ReviewStarsAdapter reviewStarsAdapter;
    /**
     * Parsed from the intent; its id names the title and the request, its product list fills
     * rvProducts.
     */
    private OrderInfo order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_review);
        rvProducts = findViewById(R.id.rvProducts);
        tvTitle = findViewById(R.id.tvTitle);
        tvDislikeTitle = findViewById(R.id.tvDislikeTitle);
        rvStars = findViewById(R.id.rvStars);
        chipGroupDislike = findViewById(R.id.chipGroupDislike);
        layoutDone = findViewById(R.id.layoutDone);
        scrollView = findViewById(R.id.scrollView);
        editTextCommentary = findViewById(R.id.editTextCommentary);
        btnDone = findViewById(R.id.btnDone);

        // Views are bound before this check, but nothing touches order when the screen closes
        // here.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        String json = getIntent().getExtras().getString(PARAM_ORDER);
        order = new Gson().fromJson(json, OrderInfo.class);

        // Set before setColors, because setColors rebuilds the action bar title as a colored span
        // of whatever title is current.
        getSupportActionBar().setTitle("Заказ №" + order.getId());

        setColors();

        // Each rating maps to its own title; only 5 hides the complaint chips and their heading.
        // Any other value, such as 0 before a choice, shows a prompt with the chips visible.
        // Tapping 3 stars sets the third title and keeps the chips shown.
        reviewStarsAdapter = new ReviewStarsAdapter(rating -> {
            switch (rating) {
                case 5:
                    tvTitle.setText("\uD83D\uDE0D");
                    chipGroupDislike.setVisibility(View.GONE);
                    tvDislikeTitle.setVisibility(View.GONE);
                    break;
                case 4:
                    tvTitle.setText("\uD83D\uDE03");
                    chipGroupDislike.setVisibility(View.VISIBLE);
                    tvDislikeTitle.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    tvTitle.setText("\uD83D\uDE10");
                    chipGroupDislike.setVisibility(View.VISIBLE);
                    tvDislikeTitle.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    tvTitle.setText("☹️");
                    chipGroupDislike.setVisibility(View.VISIBLE);
                    tvDislikeTitle.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    tvTitle.setText("\uD83D\uDE1F");
                    chipGroupDislike.setVisibility(View.VISIBLE);
                    tvDislikeTitle.setVisibility(View.VISIBLE);
                    break;
                default:
                    tvTitle.setText("Оцените заказ");
                    chipGroupDislike.setVisibility(View.VISIBLE);
                    tvDislikeTitle.setVisibility(View.VISIBLE);
                    break;
            }
        });

        // Posting defers the work until after layout, when layoutDone has a measured height. The
        // list then gets bottom padding of that height so its last rows can scroll past an area
        // that tall.
        layoutDone.post(() -> rvProducts.setPadding(0, 0, 0, layoutDone.getMeasuredHeight()));

        setDislikeChips();

        rvStars.setAdapter(reviewStarsAdapter);
        // Only the products list is shown here; accessories are not added.
        rvProducts.setAdapter(new OrdersProductsAdapter(order.getProductsList()));

        btnDone.setOnClickListener(v -> sendReview());

        // Once the comment field gains focus, the scroll view waits 300 ms and then scrolls down
        // by layoutDone's height.
        editTextCommentary.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                scrollView.postDelayed(() -> scrollView.scrollBy(0, layoutDone.getMeasuredHeight()), 300);
            }
        });
    }

    /**
     * Assumes the action bar already has its title, since the title is wrapped in a
     * ForegroundColorSpan over its full length to take the primary text color. The background uses
     * the primary color, and the up arrow is tinted the same way as the title.
     */
    private void setColors() {
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));
        if (!Utils.isColorDark(ColorManager.getPrimaryColor(this))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        //noinspection ConstantConditions
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getPrimaryColor(this)));
        final SpannableString s = new SpannableString(getSupportActionBar().getTitle());
        s.setSpan(new ForegroundColorSpan(ColorManager.getPrimaryTextColor(this)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        Drawable backIcon = getDrawable(R.drawable.ic_back);
        backIcon.setColorFilter(ColorManager.getPrimaryTextColor(this), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle.setTextColor(ColorManager.getBackgroundTextColor(this));
        tvDislikeTitle.setTextColor(ColorManager.getBackgroundTextColor(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed to onBackPressed so it behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Seven fixed labels; a chip's display text is the value sent to the server, so renaming a
     * label changes what is submitted.
     */
    private void setDislikeChips() {
        chipGroupDislike.addView(createDislikeChip("Холодная еда"));
        chipGroupDislike.addView(createDislikeChip("Долгая доставка"));
        chipGroupDislike.addView(createDislikeChip("Ошибка в заказе"));
        chipGroupDislike.addView(createDislikeChip("Грубый курьер"));
        chipGroupDislike.addView(createDislikeChip("Грубый оператор"));
        chipGroupDislike.addView(createDislikeChip("Мало начинки"));
        chipGroupDislike.addView(createDislikeChip("Маленький ассортимент"));
    }

    /**
     * Builds a checkable chip whose colors come from ColorStateLists keyed on the checked state.
     * Checked chips use accent background and accent text; unchecked ones use the divider color
     * and black text. Each state array pairs by index with its color array, and the first matching
     * state wins. The check icon is hidden, so selection shows by color alone.
     */
    private Chip createDislikeChip(String text) {
        final int[][] states = new int[][] {
                new int[] {android.R.attr.state_checked}, // checked
                new int[] {-android.R.attr.state_checked} // unchecked
        };
        final int[] backgroundColors = new int[] {
                ColorManager.getAccentColor(this),
                ColorManager.getDividerColor()
        };
        ColorStateList csl = new ColorStateList(states, backgroundColors);

        final int[][] textStates = new int[][] {
                new int[] {android.R.attr.state_checked}, // checked
                new int[] {-android.R.attr.state_checked} // unchecked
        };
        final int[] textColors = new int[] {
                ColorManager.getAccentTextColor(this),
                Color.BLACK
        };
        ColorStateList cslText = new ColorStateList(textStates, textColors);

        Chip chip = new Chip(this);
        chip.setText(text);
        chip.setChipBackgroundColor(csl);
        chip.setTextColor(cslText);
        chip.setCheckable(true);
        chip.setCheckedIconVisible(false);
        return chip;
    }

    private void sendReview() {
        // A rating below 1 means no star was chosen; a toast is shown and nothing is sent.
        if (reviewStarsAdapter.getRating() < 1) {
            Toast.makeText(this, "Пожалуйста, поставьте оценку", Toast.LENGTH_SHORT).show();
            return;
        }
        btnDone.setLoading(true);
        final ReviewRequest request = new ReviewRequest();
        request.setCommentary(editTextCommentary.getText().toString());
        request.setOrderID(order.getId());
        request.setRating(reviewStarsAdapter.getRating());
        List<String> dislikedList = new ArrayList<>();
        // ChipGroup reports checked chips by view id, so each id is looked up in the group to read
        // that chip's text.
        for (Integer id : chipGroupDislike.getCheckedChipIds()) {
            Chip chip = chipGroupDislike.findViewById(id);
            dislikedList.add(chip.getText().toString());
        }
        request.setDislikedList(dislikedList);
        App.getApi().saveReview(request).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Loading is cleared on any reply. Only a reply accepted by
                // Utils.checkResponseSuccess shows the thanks toast and closes the screen;
                // otherwise the screen stays open with its inputs intact.
                btnDone.setLoading(false);
                if (Utils.checkResponseSuccess(OrderReviewActivity.this, response)) {
                    Toast.makeText(OrderReviewActivity.this, "Ваш отзыв отправлен. Спасибо!", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // On a network failure the button is re-enabled from loading and an error dialog
                // describes the throwable.
                btnDone.setLoading(false);
                t.printStackTrace();
                MessageManager.showErrorDialog(OrderReviewActivity.this, t);
            }
        });
    }


}
