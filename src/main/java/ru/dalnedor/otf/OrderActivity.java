/*
 * Runs the checkout screen: it collects delivery or pickup, payment method, contact details,
 * bonuses to spend, change amount and optional gift recipient, then submits the order. onCreate
 * binds the views, settles deliveryType from the intent extra and the server parameters, applies
 * colours and stored user data, and registers the listeners. The done button runs verifyData, then
 * an optional out-of-hours confirmation, then performOrder. performOrder builds PostParams and
 * enqueues the request; on success it stores App.lastOrder, may start an order timer, and opens
 * either the online payment screen (request 330) or the done screen. Address add and edit results
 * reload the list and upload it.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.AddressesSelectableAdapter;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.component.DateTimePickerDialog;
import ru.dalnedor.otf.core.component.EditTextOTF;
import ru.dalnedor.otf.core.component.MaskedEditTextOTF;
import ru.dalnedor.otf.core.component.RadioButtonOTF;
import ru.dalnedor.otf.core.component.SwitchOTF;
import ru.dalnedor.otf.core.listener.DateTimePickerListener;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.SetDeliveryAddressRequest;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.core.model.response.CreateOrderResult;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.LocalizationManager;
import ru.dalnedor.otf.core.settings.ParametersManager;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.core.settings.WorkTimeManager;

/**
 * Serves as the address list's click listener (onItemClick opens the address for editing) and as
 * the date-time picker's callback (onDateTimeSelected fills tvTime). The fields deliveryType,
 * paymentTypeOrder, oddAmount and bonusesToPay carry state from the listeners into verifyData,
 * updateOrderButton and performOrder.
 */
public class OrderActivity extends LifecycleControlActivity implements ListClickListener<Address>, DateTimePickerListener {
    private DeliveryType deliveryType;
    private PaymentTypeOrder paymentTypeOrder;
    /**
     * Three states matter here. null means the change field was never touched. An empty string
     * means "no change" was chosen, or the field was cleared. Any other value is the typed amount.
     * verifyData treats only null as missing, and performOrder sends the value as-is under
     * "oddMoney".
     */
    private String oddAmount;
    private Toolbar toolbar;
    private RecyclerView rvAddresses;
    private AddressesSelectableAdapter addressesSelectableAdapter;
    private ConstraintLayout layout;
    private ButtonOTF btnDone;
    private RadioGroup radioGroupPayment;
    private RadioButtonOTF rbPaymentCash, rbPaymentCard, rbPaymentOnline;
    private LinearLayout layoutTime;
    private TextView tvTime;
    private TextView tvDeliveryAddress;
    private TextView tvCost;
    private TextView tvDeliveryCost;
    private TextView tvTimeType;
    private EditTextOTF editName;
    private MaskedEditTextOTF editPhone;
    private EditTextOTF editComment;
    private EditTextOTF editOdd;
    private ButtonOTF btnNoOdd;
    private LinearLayout layoutAddressList;
    private LinearLayout layoutOdd;
    private ConstraintLayout layoutDeliveryCost;
    /**
     * Loaded once in onCreate. updatePaymentMethods reads it to decide which payment radio buttons
     * are visible and which one starts checked.
     */
    private List<ParametersManager.PaymentTypeSettings> paymentMethods;
    private TextView tvBalanceCount, tvBonusesUse, tvBalance;
    private ConstraintLayout layoutBonuses;
    private SeekBar seekBarBonuses;
    /**
     * Mirrors the seek bar progress so updateOrderButton can subtract it from the shown total.
     * performOrder reads the seek bar itself rather than this field.
     */
    private int bonusesToPay;
    private ImageView ivBalanceInfo;
    private SwitchOTF switchGift, switchOrderWithoutConfirmationEnabled;
    private EditTextOTF editDestinationName, editGiftMessage;
    private MaskedEditTextOTF editDestinationPhone;
    private LinearLayout layoutDestination, layoutGift;
    private TextView tvAddAddress;

    /**
     * Used both for adding a new address (tvAddAddress) and for editing an existing one
     * (onItemClick). onActivityResult reloads and uploads the list on this code whatever the
     * result code is.
     */
    private int REQUEST_EDIT_ADDRESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starting values only; deliveryType is replaced from the intent extra and the parameters
        // below, and paymentTypeOrder by the radio group listener once a button gets checked.
        deliveryType = DeliveryType.DELIVERY;
        paymentTypeOrder = PaymentTypeOrder.CASH;
        oddAmount = null;

        setContentView(R.layout.activity_order);

        toolbar = findViewById(R.id.toolbar);
        rvAddresses = findViewById(R.id.rvAddresses);
        btnDone = findViewById(R.id.btnDone);
        radioGroupPayment = findViewById(R.id.radioGroupPayment);
        layoutTime = findViewById(R.id.layoutTime);
        tvTime = findViewById(R.id.tvTime);
        tvDeliveryAddress = findViewById(R.id.tvDeliveryAddress);
        tvCost = findViewById(R.id.tvCost);
        tvDeliveryCost = findViewById(R.id.tvDeliveryCost);
        tvTimeType = findViewById(R.id.tvTimeType);
        editName = findViewById(R.id.editName);
        editPhone = findViewById(R.id.editPhone);
        editComment = findViewById(R.id.editComment);
        editOdd = findViewById(R.id.editOdd);
        btnNoOdd = findViewById(R.id.btnNoOdd);
        layoutAddressList = findViewById(R.id.layoutAddressList);
        layoutOdd = findViewById(R.id.layoutOdd);
        layoutDeliveryCost = findViewById(R.id.layoutDeliveryCost);
        rbPaymentOnline = findViewById(R.id.rbPaymentOnline);
        tvBalanceCount = findViewById(R.id.tvBalanceCount);
        layoutBonuses = findViewById(R.id.layoutBonuses);
        seekBarBonuses = findViewById(R.id.seekBarBonuses);
        tvBonusesUse = findViewById(R.id.tvBonusesUse);
        rbPaymentCash = findViewById(R.id.rbPaymentCash);
        rbPaymentCard = findViewById(R.id.rbPaymentCard);
        ivBalanceInfo = findViewById(R.id.ivBalanceInfo);
        switchGift = findViewById(R.id.switchGift);
        layout = findViewById(R.id.layout);
        layoutDestination = findViewById(R.id.layoutDestination);
        editDestinationName = findViewById(R.id.editDestinationName);
        editDestinationPhone = findViewById(R.id.editDestinationPhone);
        editGiftMessage = findViewById(R.id.editGiftMessage);
        layoutGift = findViewById(R.id.layoutGift);
        tvAddAddress = findViewById(R.id.tvAddAddress);
        tvBalance = findViewById(R.id.tvBalance);
        switchOrderWithoutConfirmationEnabled = findViewById(R.id.switchOrderWithoutConfirmationEnabled);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvAddresses.setLayoutManager(new LinearLayoutManager(this));

        // The extra is an ordinal of DeliveryType, and a missing extra gives 0 (DELIVERY). Any
        // value other than 0 or 1 makes the array index throw.
        deliveryType = DeliveryType.values()[getIntent().getIntExtra("delivery_type", 0)];
        paymentMethods = ParametersManager.getPaymentTypes(this);

        tvDeliveryCost.setText(App.getBasket().getDeliverySum());
        tvCost.setText(Utils.formatMoney(App.getBasket().getTotalItemsCost()));

        FrameLayout layoutDone = findViewById(R.id.layoutDone);
        // The done frame's height is only known after layout, so the padding is applied in a
        // posted runnable. Padding the payment group by that height gives its bottom rows room
        // below them equal to the frame.
        layoutDone.post(() -> radioGroupPayment.setPadding(0, 0, 0, layoutDone.getHeight()));

        // The server parameter overrides the intent: 1 forces delivery, 2 forces pickup, and any
        // other value keeps the choice passed in the intent.
        if (ParametersManager.getDeliveryType(this) == 1) {
            deliveryType = DeliveryType.DELIVERY;
        }
        else if (ParametersManager.getDeliveryType(this) == 2) {
            deliveryType = DeliveryType.PICKUP;
        }

        // These must run after deliveryType is final, because setData sizes the bonus seek bar
        // from the delivery or pickup total.
        setColors();
        setData();

        // The title shows the delivery-inclusive total for DELIVERY and the item cost alone for
        // PICKUP. Bonuses are not subtracted here, unlike on the done button.
        getSupportActionBar().setTitle("Итого: " +
                Utils.formatMoney(deliveryType == DeliveryType.DELIVERY ? App.getBasket().getTotalPrice() : App.getBasket().getTotalItemsCost()));

        // Maps the checked radio id to paymentTypeOrder. Only cash shows the change field. Each
        // change also relabels the done button, since online payment uses a different caption.
        radioGroupPayment.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbPaymentCash) {
                paymentTypeOrder = PaymentTypeOrder.CASH;
                layoutOdd.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.rbPaymentCard) {
                paymentTypeOrder = PaymentTypeOrder.CARD;
                layoutOdd.setVisibility(View.GONE);
            } else if (checkedId == R.id.rbPaymentOnline) {
                paymentTypeOrder = PaymentTypeOrder.ONLINE;
                layoutOdd.setVisibility(View.GONE);
            }
            updateOrderButton();
        });
        updateDeliveryType(); // после слушателя: выбранный по умолчанию способ оплаты задаёт paymentTypeOrder

        // The picker gets deliveryType, and its result comes back through onDateTimeSelected into
        // tvTime.
        layoutTime.setOnClickListener(view -> new DateTimePickerDialog(OrderActivity.this,
                    OrderActivity.this, deliveryType).show());

        btnDone.setOnClickListener(view -> {
            if (!verifyData()) return;

            // The check is skipped entirely when work time is disabled. The time tested is the
            // first "digits:digits" match in tvTime, so "today - 14:30" yields "14:30". When
            // tvTime has no colon, current time plus one hour is used with unpadded minutes, so
            // 9:05 becomes "10:5".
            if (WorkTimeManager.isWorkTimeEnabled(this)) {
                String currentTime = tvTime.getText().toString();
                if (currentTime.contains(":")) {
                    Pattern p = Pattern.compile("\\d+:\\d+");
                    Matcher m = p.matcher(currentTime);
                    if (m.find()) {
                        currentTime = m.group(0);
                    }
                }
                else {
                    Calendar cal = Calendar.getInstance(Locale.getDefault());
                    currentTime = (cal.get(Calendar.HOUR_OF_DAY) + 1) + ":" + String.valueOf(cal.get(Calendar.MINUTE));
                }

                // Outside working hours the user gets a non-cancelable dialog. Cancel drops the
                // order; continue still calls performOrder, so the work-time range only warns and
                // never blocks.
                if (!Utils.checkTimeRange(WorkTimeManager.getWorkTimeFrom(this), WorkTimeManager.getWorkTimeTo(this), currentTime)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(WorkTimeManager.getWorkTimeMessage(this));
                    builder.setCancelable(false);

                    builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());

                    builder.setPositiveButton(R.string.continue_text, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        performOrder();
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                    // Centring the message and tinting the buttons happen after show(), because
                    // AlertDialog creates its message view and buttons only when it is shown.
                    TextView messageText = alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);

                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.black));
                    alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.black));
                }
                else {
                    performOrder();
                }
            }
            else {
                performOrder();
            }
        });

        // This is the unselected look of the "no change" button; the accent colours set in its
        // click listener mark it as chosen.
        btnNoOdd.setBackgroundColor(Color.parseColor("#F4F2F7"));
        btnNoOdd.setTextColor(Color.BLACK);

        editOdd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including clearing the field, replaces oddAmount with the current text
                // and drops the "no change" highlight.
                oddAmount = editOdd.getText().toString();

                btnNoOdd.setBackgroundColor(Color.parseColor("#F4F2F7"));
                btnNoOdd.setTextColor(Color.BLACK);
            }
        });

        btnNoOdd.setOnClickListener(view -> {
            oddAmount = "";

            // Clearing the field fires the watcher above, which resets the button colours. The
            // accent colours must therefore be applied after this line, or the highlight would be
            // undone at once.
            editOdd.setText("");

            btnNoOdd.setBackgroundColor(ColorManager.getAccentColor(this));
            btnNoOdd.setTextColor(ColorManager.getAccentTextColor(this));
        });

        seekBarBonuses.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is already capped by the max set in setData. Each move updates the "N
                // Б" label and the done button total.
                OrderActivity.this.bonusesToPay = progress;
                tvBonusesUse.setText(progress + " Б");
                updateOrderButton();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Tapping either the balance count or the info icon opens the bonuses screen.
        View.OnClickListener clickListener = view -> startActivityForResult(new Intent(this, BonusesActivity.class), 2);
        tvBalanceCount.setOnClickListener(clickListener);
        ivBalanceInfo.setOnClickListener(clickListener);

        // Only toggles the visibility of the recipient fields; performOrder reads the switch
        // itself to decide whether to send them.
        switchGift.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            layoutDestination.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        tvAddAddress.setOnClickListener(view -> {
            startActivityForResult(new Intent(this, AddressActivity.class), REQUEST_EDIT_ADDRESS);
        });
    }

    /**
     * Visibility comes from the configured methods. Cash and online are always shown or hidden
     * together with their setting. Card depends on the delivery type: CARD_COURIER governs it for
     * delivery, CARD_PICKUP for pickup. The default selection prefers cash, then online, then card
     * where allowed. Checking a button triggers the radio group listener, which sets
     * paymentTypeOrder and the button caption.
     */
    private void updatePaymentMethods() {
        if (paymentMethods.contains(ParametersManager.PaymentTypeSettings.CASH)) {
            rbPaymentCash.setVisibility(View.VISIBLE);
            // This runs after updateDeliveryType sets the change field's visibility, so this line
            // decides its final state.
            layoutOdd.setVisibility(View.VISIBLE);
        }
        else {
            rbPaymentCash.setVisibility(View.GONE);
            layoutOdd.setVisibility(View.GONE);
        }

        if (paymentMethods.contains(ParametersManager.PaymentTypeSettings.ONLINE)) {
            rbPaymentOnline.setVisibility(View.VISIBLE);
        }
        else {
            rbPaymentOnline.setVisibility(View.GONE);
        }

        if (deliveryType == DeliveryType.DELIVERY) {
            if (paymentMethods.contains(ParametersManager.PaymentTypeSettings.CARD_COURIER)) {
                rbPaymentCard.setVisibility(View.VISIBLE);
            }
            else {
                rbPaymentCard.setVisibility(View.GONE);
            }
        }
        else if (deliveryType == DeliveryType.PICKUP) {
            if (paymentMethods.contains(ParametersManager.PaymentTypeSettings.CARD_PICKUP)) {
                rbPaymentCard.setVisibility(View.VISIBLE);
            }
            else {
                rbPaymentCard.setVisibility(View.GONE);
            }
        }

        // If no method is allowed, nothing gets checked here, and paymentTypeOrder keeps the CASH
        // value set in onCreate.
        if (paymentMethods.contains(ParametersManager.PaymentTypeSettings.CASH)) {
            rbPaymentCash.setChecked(true);
        }
        else if (paymentMethods.contains(ParametersManager.PaymentTypeSettings.ONLINE)) {
            rbPaymentOnline.setChecked(true);
        }
        else {
            if (deliveryType == DeliveryType.DELIVERY && paymentMethods.contains(ParametersManager.PaymentTypeSettings.CARD_COURIER)) {
                rbPaymentCard.setChecked(true);
            }
            else if (deliveryType == DeliveryType.PICKUP && paymentMethods.contains(ParametersManager.PaymentTypeSettings.CARD_PICKUP)) {
                rbPaymentCard.setChecked(true);
            }
        }
    }

    /**
     * The caption shows the basket total minus the bonuses chosen: with a total of 1500 and 200
     * bonuses it shows formatMoney(1300). Cash and card share one caption and online has a pay
     * caption. With no button checked the text is left as it was.
     */
    private void updateOrderButton() {
        if (rbPaymentCash.isChecked()) {
            btnDone.setText(getString(R.string.perform_order_button, Utils.formatMoney(
                    (deliveryType == DeliveryType.DELIVERY ? App.getBasket().getTotalPrice() : App.getBasket().getTotalItemsCost()) - bonusesToPay
            )));
        }
        else if (rbPaymentCard.isChecked()) {
            btnDone.setText(getString(R.string.perform_order_button, Utils.formatMoney(
                    (deliveryType == DeliveryType.DELIVERY ? App.getBasket().getTotalPrice() : App.getBasket().getTotalItemsCost()) - bonusesToPay
            )));
        }
        else if (rbPaymentOnline.isChecked()) {
            btnDone.setText(getString(R.string.perform_order_pay_button, Utils.formatMoney(
                    (deliveryType == DeliveryType.DELIVERY ? App.getBasket().getTotalPrice() : App.getBasket().getTotalItemsCost()) - bonusesToPay
            )));
        }
    }

    /**
     * The home arrow hides the keyboard before closing. Every item is reported as handled because
     * the method returns true unconditionally.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Utils.hideSoftKeyboard(this);
            finish();
        }

        return true;
    }

    @Override
    public void onDateTimeSelected(String dateTimeString) {
        tvTime.setText(dateTimeString);
    }

    /**
     * Both phone fields take their hint and mask from the localization settings before any text is
     * set. The bonus section appears only when bonuses are enabled and the user has a positive
     * balance.
     */
    private void setData() {
        editDestinationPhone.setHint(LocalizationManager.getNumberHint(this));
        editDestinationPhone.setMask(LocalizationManager.getNumberMask(this));
        editPhone.setHint(LocalizationManager.getNumberHint(this));
        editPhone.setMask(LocalizationManager.getNumberMask(this));

        User user = Settings.getUser(this);

        if (user != null) {
            if (ParametersManager.isBonusEnabled(this) && user.getBonuses() > 0) {
                layoutBonuses.setVisibility(View.VISIBLE);
                tvBalanceCount.setText(Settings.getUser(this).getBonusesString());
                // The limit is the configured percentage of the current total, capped by the
                // user's balance. With a total of 2000 and 20 percent, this gives 2000 / 100 * 20
                // = 400; a user holding 350 bonuses gets a max of 350.
                int percentBonusesMax = (int) ((deliveryType == DeliveryType.DELIVERY ? App.getBasket().getTotalPrice() : App.getBasket().getTotalItemsCost()) / 100.0f * ParametersManager.getMaxBonusPercent(this));
                seekBarBonuses.setMax(Math.min(percentBonusesMax, (int) Settings.getUser(this).getBonuses()));
            }

            editName.setText(Settings.getUser(this).getName());

            // Strips one country prefix so the number fits the mask. "8" and "7" are tested before
            // "+7", so a "+7…" number reaches the third branch; replaceFirst removes only the
            // leading prefix because startsWith has just matched it.
            if (user.getPhone().startsWith("8")) {
                editPhone.setText(user.getPhone().replaceFirst("8", ""));
            }
            else if (user.getPhone().startsWith("7")) {
                editPhone.setText(user.getPhone().replaceFirst("7", ""));
            }
            else if (user.getPhone().startsWith("+7")) {
                editPhone.setText(user.getPhone().replaceFirst("\\+7", ""));
            }
            else if (user.getPhone().startsWith("+375")) {
                editPhone.setText(user.getPhone().replaceFirst("\\+375", ""));
            }
            else {
                editPhone.setText(user.getPhone());
            }
        }

        if (ParametersManager.isShowGiftInBasket(this)) {
            layoutGift.setVisibility(View.VISIBLE);
        }

        // The same two-flag condition guards sending "acceptOrderWithoutConfirmation" in
        // performOrder, so the switch value is sent only when it is visible.
        if (ParametersManager.isAcceptOrderWithoutConfirmationEnabled(this) && ParametersManager.isAuthorizationEnabled(this)) {
            switchOrderWithoutConfirmationEnabled.setVisibility(View.VISIBLE);
        }
    }

    private void setColors() {
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));

        // On API 23 and above, a light primary colour switches the status bar to dark icons.
        if (!Utils.isColorDark(ColorManager.getPrimaryColor(this))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        toolbar.setTitleTextColor(ColorManager.getPrimaryTextColor(this));
        toolbar.setBackgroundColor(ColorManager.getPrimaryColor(this));
        layout.setBackgroundColor(ColorManager.getBackgroundColor(this));

        Drawable customIcon = getResources().getDrawable(R.drawable.ic_back);
        customIcon.setColorFilter(ColorManager.getPrimaryTextColor(this), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(customIcon);

        seekBarBonuses.getProgressDrawable().setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.SRC_ATOP);
        seekBarBonuses.getThumb().setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.SRC_ATOP);

        tvBalance.setTextColor(ColorManager.getBackgroundTextColor(this));

        tvBalanceCount.setTextColor(ColorManager.getAccentColor(this));
        ivBalanceInfo.setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.SRC_ATOP);
        tvDeliveryAddress.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        tvTimeType.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        tvTime.setTextColor(ColorManager.getBackgroundTextColor(this));
        tvAddAddress.setTextColor(ColorManager.getBackgroundTextColor(this));
        ((TextView)findViewById(R.id.tvPaymentTitle)).setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        tvCost.setTextColor(ColorManager.getBackgroundTextColor(this));
        tvDeliveryCost.setTextColor(ColorManager.getBackgroundTextColor(this));
        ((TextView)findViewById(R.id.tvCostTitle)).setTextColor(ColorManager.getBackgroundTextColor(this));
        ((TextView)findViewById(R.id.tvDeliveryCostTitle)).setTextColor(ColorManager.getBackgroundTextColor(this));
    }

    /**
     * Reloads the stored addresses and marks only the first as selected. A new adapter is created
     * each time, so any earlier selection is lost. With an empty list nothing is selected, and
     * verifyData blocks delivery orders.
     */
    private void setAddressList() {
        List<Address> addressList = Settings.getAddressList(this);

        for (int i = 0; i < addressList.size(); i++) {
            if (i == 0) {
                addressList.get(i).setSelected(true);
            }
            else {
                addressList.get(i).setSelected(false);
            }
        }

        addressesSelectableAdapter = new AddressesSelectableAdapter(addressList, this);
        rvAddresses.setAdapter(addressesSelectableAdapter);
    }

    /**
     * Sets the done caption without bonuses, the time row label and the address and cost sections
     * for the current delivery type, then rebuilds the payment options. Time-mode values other
     * than the three listed leave layoutTime as the layout declares it.
     */
    private void updateDeliveryType() {
        if (deliveryType == DeliveryType.DELIVERY) {
            btnDone.setText(getString(R.string.perform_order_button, Utils.formatMoney(App.getBasket().getTotalPrice())));
            switch (ParametersManager.getDateTimeDelivery(this)) {
                // TIME asks for a time; DATE and DATE_TIME share the date label.
                case DateTimePickerDialog.TIME:
                    layoutTime.setVisibility(View.VISIBLE);
                    tvTimeType.setText("Время доставки");
                    break;
                case DateTimePickerDialog.DATE:
                case DateTimePickerDialog.DATE_TIME:
                    layoutTime.setVisibility(View.VISIBLE);
                    tvTimeType.setText("Дата доставки");
                    break;
            }

            layoutOdd.setVisibility(View.VISIBLE);
            tvDeliveryAddress.setText("Адрес доставки");
            // The address adapter is created only on this delivery path or after an address
            // result, so code reading addressesSelectableAdapter must first check that
            // deliveryType is DELIVERY.
            setAddressList();
        }
        else {
            btnDone.setText(getString(R.string.perform_order_button, Utils.formatMoney(App.getBasket().getTotalItemsCost())));
            switch (ParametersManager.getDateTimePickup(this)) {
                case DateTimePickerDialog.TIME:
                    layoutTime.setVisibility(View.VISIBLE);
                    tvTimeType.setText("Время получения заказа");
                    break;
                case DateTimePickerDialog.DATE:
                case DateTimePickerDialog.DATE_TIME:
                    layoutTime.setVisibility(View.VISIBLE);
                    tvTimeType.setText("Дата получения заказа");
                    break;
            }

            // For pickup, the change, delivery cost and address sections are hidden. The delivery
            // branch does not re-show them, relying on the layout defaults.
            layoutOdd.setVisibility(View.GONE);
            layoutDeliveryCost.setVisibility(View.GONE);
            layoutAddressList.setVisibility(View.GONE);
        }

        updatePaymentMethods();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the address screen always refreshes the list and pushes it to the server,
        // even if the user backed out.
        if (requestCode == REQUEST_EDIT_ADDRESS) {
            setAddressList();
            uploadAddressList();
        }
        else if (requestCode == 330) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(OrderActivity.this, OrderDoneActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * The tapped address is passed as Gson JSON under "address", so the address screen opens it
     * for editing rather than creation.
     */
    @Override
    public void onItemClick(Address entry) {
        Intent intent = new Intent(this, AddressActivity.class);
        intent.putExtra("address", new Gson().toJson(entry));
        startActivityForResult(intent, REQUEST_EDIT_ADDRESS);
    }

    /**
     * The checks run in order, and the first failure shows its dialog and returns false. The
     * address check short-circuits on deliveryType first, so pickup orders never touch the
     * adapter, which may not exist.
     */
    private boolean verifyData() {
        if (deliveryType == DeliveryType.DELIVERY && addressesSelectableAdapter.getSelectedAddress() == null) {
            MessageManager.showDialog(this, "Пожалуйста, укажите адрес для доставки");
            return false;
        }

        if (editName.getText().toString().isEmpty()) {
            MessageManager.showDialog(this, "Пожалуйста, укажите имя");
            return false;
        }

        // An empty raw value means nothing was typed; the placeholder check below catches partly
        // typed numbers.
        if (editPhone.getRawText().isEmpty()) {
            MessageManager.showDialog(this, "Пожалуйста, укажите номер телефона");
            return false;
        }

        // The mask placeholder character means the number is incomplete
        if (editPhone.getText().toString().contains("●")) {
            MessageManager.showDialog(this, "Пожалуйста, укажите номер телефона");
            return false;
        }

        // A change amount is demanded only for cash, with the no-confirmation switch on, and while
        // oddAmount is still null. Pressing "no change" sets it to "" and passes this check.
        if (paymentTypeOrder == PaymentTypeOrder.CASH && oddAmount == null && switchOrderWithoutConfirmationEnabled.isChecked()) {
            MessageManager.showDialog(this, "Пожалуйста, укажите, с какой суммы приготовить сдачу или нажмите " +
                    "\"Без сдачи\"");
            return false;
        }

        return true;
    }

    /**
     * The button is disabled to stop duplicate submissions. It is re-enabled on network failure,
     * on an unsuccessful response, and in onResume.
     */
    private void performOrder() {
        btnDone.setClickable(false);
        PostParams postParams = new PostParams();

        postParams.put("tokenFB", FirebaseInstanceId.getInstance().getToken());
        postParams.put("name", editName.getText().toString());
        // Mask formatting is removed: spaces, en dashes and parentheses are stripped, so "(999)
        // 123–45–67" becomes "9991234567".
        postParams.put("phone", editPhone.getText().toString()
                .replace(" ", "")
                .replace("–", "")
                .replace("(", "")
                .replace(")", ""));

        // Enum ordinals are sent as server ids, so reordering DeliveryType or PaymentTypeOrder
        // constants changes what the server receives.
        postParams.put("deliveryWayID", deliveryType.ordinal());
        postParams.put("paymentTypeID", paymentTypeOrder.ordinal());

        // The seek bar is read directly, and nothing is sent when bonuses are disabled or set to
        // zero.
        if (ParametersManager.isBonusEnabled(this) && seekBarBonuses.getProgress() > 0) {
            postParams.put("bonuses", seekBarBonuses.getProgress());
        }

        if (switchGift.isChecked()) {
            postParams.put("nameDestination", editDestinationName.getText().toString());
            postParams.put("phoneDestination", editDestinationPhone.getText().toString());
            postParams.put("giftMessage", editGiftMessage.getText().toString());
        }

        String comment = editComment.getText().toString();

        // Delivery sends the selected address fields and the chosen time as "deliveryTime". Metro
        // and region are added only when configured or present.
        if (deliveryType == DeliveryType.DELIVERY) {
            Address address = addressesSelectableAdapter.getSelectedAddress();
            postParams.put("street", address.getStreet());
            postParams.put("house", address.getBuilding());
            postParams.put("flat", address.getFlat());
            postParams.put("entrance", address.getEntrance());
            postParams.put("floor", address.getFloor());
            postParams.put("intercom", address.getIntercom());
            postParams.put("city", address.getCity());
            postParams.put("deliveryTime", tvTime.getText());
            if (ParametersManager.getIsShowMetroInBlankOrder(this)) {
                postParams.put("metro", address.getMetro());
            }

            if (App.getBasket().getRegion() != null) {
                postParams.put("idRegionDelivery", App.getBasket().getRegion().getId());
            }

            // The address's own comment is appended to the user's comment with a separator, so
            // "call first" and "code 12" become "call first | code 12". When the user comment is
            // empty, only the address comment is sent.
            if (address.getComment() != null && !address.getComment().isEmpty()) {
                if (!comment.isEmpty()) comment+= " | ";
                comment += address.getComment();
            }
        }
        else {
            // Pickup sends the time under a different key, plus the pickup point id when one is
            // chosen in the basket.
            postParams.put("deliveryTimeByUser", tvTime.getText());

            if (App.getBasket().getPickupPoint() != null) {
                postParams.put("idPointSelfDelivery", App.getBasket().getPickupPoint().getId());
            }
        }

        postParams.put("commentary", comment);
        postParams.put("oddMoney", oddAmount);
        postParams.put("instrumentAmount", App.getBasket().getInstrumentsCount());

        postParams.putAll(App.getBasket().getBasketJsonForParams());

        if (ParametersManager.isAcceptOrderWithoutConfirmationEnabled(this) && ParametersManager.isAuthorizationEnabled(this)) {
            postParams.put("acceptOrderWithoutConfirmation", switchOrderWithoutConfirmationEnabled.isChecked());
        }

        postParams.put("sessionID", App.getBasket().getSessionID());

        App.getApi().performOrder(postParams).enqueue(new Callback<CreateOrderResult>() {
            @Override
            public void onResponse(Call<CreateOrderResult> call, Response<CreateOrderResult> response) {
                // On a successful response, the response body becomes App.lastOrder, tagged with
                // the delivery type ordinal for later screens.
                if (Utils.checkResponseSuccess(OrderActivity.this, response)) {
                    App.lastOrder = response.body();
                    App.lastOrder.setDeliveryType(deliveryType.ordinal());

                    // The timer minutes come from tvTime in one of three shapes. Text containing
                    // the "today" string is split on " - " and its second part is read as
                    // hours:minutes: 14:30 chosen at 13:45 gives 870 - 825 = 45. Exactly five
                    // characters is read as hours:minutes directly. The "nearest time" text uses
                    // the configured minimum delivery or pickup time. Any other text sets no
                    // timer.
                    if (ParametersManager.isOrderTimerEnabled(OrderActivity.this)) {
                        if (tvTime.getText().toString().contains(getString(R.string.today))) {
                            String time = tvTime.getText().toString().split(" - ")[1];
                            String hours = time.split(":")[0];
                            String minutes = time.split(":")[1];

                            int orderMinutes = Integer.parseInt(hours) * 60 + Integer.parseInt(minutes);
                            int nowMinutes = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);

                            Settings.setOrderTimerMinutes(orderMinutes - nowMinutes, OrderActivity.this);
                        }
                        else if (tvTime.getText().toString().length() == 5){
                            String time = tvTime.getText().toString();
                            String hours = time.split(":")[0];
                            String minutes = time.split(":")[1];

                            int orderMinutes = Integer.parseInt(hours) * 60 + Integer.parseInt(minutes);
                            int nowMinutes = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);

                            Settings.setOrderTimerMinutes(orderMinutes - nowMinutes, OrderActivity.this);
                        }
                        else if (tvTime.getText().toString().contains(getString(R.string.nearest_time))) {
                            Settings.setOrderTimerMinutes(deliveryType == DeliveryType.DELIVERY ?
                                    WorkTimeManager.getMinTimeDelivery(OrderActivity.this) :
                                    WorkTimeManager.getMinTimePickup(OrderActivity.this), OrderActivity.this);
                        }
                    }

                    // Without authorization, the name and phone are saved locally so the next
                    // order is prefilled. The phone is stored in its masked form, not the stripped
                    // form sent to the server, and a new User is created if none is stored.
                    if (!ParametersManager.isAuthorizationEnabled(OrderActivity.this)) {
                        User user;
                        if (Settings.getUser(OrderActivity.this) == null) {
                            user = new User();
                        }
                        else {
                            user = Settings.getUser(OrderActivity.this);
                        }
                        user.setName(editName.getText().toString());
                        user.setPhone(editPhone.getText().toString());
                        Settings.setUser(user, OrderActivity.this);
                    }

                    // Online orders continue to the payment page URL from the response, and the
                    // result comes back as request 330 in onActivityResult. Other payment types go
                    // straight to the done screen.
                    if (paymentTypeOrder == PaymentTypeOrder.ONLINE) {
                        Intent intent = new Intent(OrderActivity.this, PaymentActivity.class);
                        intent.putExtra(PaymentActivity.EXTRA_URL_PAYMENT_PAGE, response.body().getUrlOnlinePaymentSB());
                        startActivityForResult(intent, 330);
                    }
                    else {
                        Intent intent = new Intent(OrderActivity.this, OrderDoneActivity.class);
                        startActivity(intent);
                    }
                }
                else {
                    btnDone.setClickable(true);
                }
            }

            @Override
            public void onFailure(Call<CreateOrderResult> call, Throwable t) {
                t.printStackTrace();
                MessageManager.showErrorDialog(OrderActivity.this, t);
                btnDone.setClickable(true);
            }
        });
    }

    /**
     * Runs only when authorization is enabled and a user is stored. It sends the full stored
     * address list keyed by the user's phone without the plus. Results are only logged, and the
     * screen does not react to them.
     */
    private void uploadAddressList() {
        if (!ParametersManager.isAuthorizationEnabled(this)) return;

        if (Settings.getUser(this) == null) return;

        SetDeliveryAddressRequest request = new SetDeliveryAddressRequest(
                Settings.getUser(this).getPhoneWithoutPlus(),
                Settings.getAddressList(this)
        );

        App.getApi().setDeliveryAddress(request).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (response.body() == null) {
                    Log.e("otf", "Ошибка выгрузки адресов пользователя. Пустой ответ");
                    return;
                }
                if (response.body().isSuccess()) {
                    Log.d("otf", "Адреса пользователя выгружены на сервер");
                }
                else {
                    Log.e("otf", "Ошибка выгрузки адресов пользователя. " + response.body().errDescription);
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        btnDone.setClickable(true);
    }

    /**
     * The ordinal is the delivery id: it indexes the "delivery_type" extra, is sent as
     * "deliveryWayID", and is stored on App.lastOrder.
     */
    public enum DeliveryType {
        DELIVERY,// 0
        PICKUP// 1
    }

    /**
     * The ordinal is sent as "paymentTypeID"; the radio group listener sets the value from the
     * checked button.
     */
    public enum PaymentTypeOrder {
        CASH,// 0
        ONLINE,// 1
        CARD// 2
    }
}
