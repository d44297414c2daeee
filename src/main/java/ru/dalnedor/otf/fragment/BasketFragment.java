/*
 * Shows the basket held by App.getBasket() and lets the user edit it. Counts change through a
 * number-picker dialog or a swipe, and the user can add extra products, enter a promo code, choose
 * delivery or pickup with a region or point, pick a gift, then open OrderActivity. Every edit goes
 * through onBasketChanged, which re-renders at once through updateData and asks MainActivity to
 * recalculate. The recalculated BasketResponse enters through updateBasket and is kept for the
 * gift list and the alert. updateData works only once the view exists, so onViewCreated makes the
 * first call.
 */
package ru.dalnedor.otf.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.MainActivity;
import ru.dalnedor.otf.OrderActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Basket;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.AdditionalProductsCategoryAdapter;
import ru.dalnedor.otf.core.adapter.BasketItemsAdapter;
import ru.dalnedor.otf.core.adapter.GiftSelectionAdapter;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.component.EditTextOTF;
import ru.dalnedor.otf.core.component.RadioButtonOTF;
import ru.dalnedor.otf.core.component.number_picker.NumberPicker;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.listener.SwipeToDeleteCallback;
import ru.dalnedor.otf.core.model.BasketItem;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.ProductType;
import ru.dalnedor.otf.core.model.response.BasketResponse;
import ru.dalnedor.otf.core.model.response.RegionsResult;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.LocalizationManager;
import ru.dalnedor.otf.core.settings.ParametersManager;

/**
 * Registered as the basket adapter's click listener, so a tap on a row arrives in onItemClick.
 */
public class BasketFragment extends Fragment implements ListClickListener<BasketItem> {

    private static final String TAG = "OTF_BasketFragment";

    private Toolbar toolbar;
    private LinearLayout layout, layoutEmpty, layoutGifts, layoutDeliveryCost;
    private NestedScrollView scrollView;
    private RecyclerView rvBasketItems, rvAdditional, rvGifts;
    private TextView tvGiftsTitle, tvRegion, tvAlert, tvCostTitle, tvCost, tvDeliveryCostTitle, tvDeliveryCost;
    private TextView tvEmptyTitle, tvEmptySubtitle;
    private EditTextOTF editPromoCode;
    private ButtonOTF btnApplyPromoCode, btnOrder;
    private RadioGroup radioGroupDelivery;
    private RadioButtonOTF rbDelivery, rbPickup;

    private BasketItemsAdapter basketItemsAdapter;
    private AdditionalProductsCategoryAdapter additionalProductsAdapter;
    private GiftSelectionAdapter giftSelectionAdapter;
    /**
     * Ids of the gifts the current giftSelectionAdapter was built from, in the response's order.
     * setGifts compares new ids against this list, and addSelectedGift clears these ids before
     * adding the chosen gift.
     */
    private List<Integer> giftIds = new ArrayList<>();

    // последний ответ updateBasket (подарки, сообщение о минимальной сумме)
    private BasketResponse basketResponse;
    /**
     * Kept in a field so the user's choice survives view recreation. It is null until the first
     * onCreateView resolves it from the settings.
     */
    private OrderActivity.DeliveryType deliveryType;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_basket, container, false);
        toolbar = root.findViewById(R.id.toolbar);
        layout = root.findViewById(R.id.layout);
        scrollView = root.findViewById(R.id.scrollView);
        layoutEmpty = root.findViewById(R.id.layoutEmpty);
        layoutGifts = root.findViewById(R.id.layoutGifts);
        layoutDeliveryCost = root.findViewById(R.id.layoutDeliveryCost);
        rvBasketItems = root.findViewById(R.id.rvBasketItems);
        rvAdditional = root.findViewById(R.id.rvAdditional);
        rvGifts = root.findViewById(R.id.rvGifts);
        tvGiftsTitle = root.findViewById(R.id.tvGiftsTitle);
        tvRegion = root.findViewById(R.id.tvRegion);
        tvAlert = root.findViewById(R.id.tvAlert);
        tvCostTitle = root.findViewById(R.id.tvCostTitle);
        tvCost = root.findViewById(R.id.tvCost);
        tvDeliveryCostTitle = root.findViewById(R.id.tvDeliveryCostTitle);
        tvDeliveryCost = root.findViewById(R.id.tvDeliveryCost);
        tvEmptyTitle = root.findViewById(R.id.tvEmptyTitle);
        tvEmptySubtitle = root.findViewById(R.id.tvEmptySubtitle);
        editPromoCode = root.findViewById(R.id.editPromoCode);
        btnApplyPromoCode = root.findViewById(R.id.btnApplyPromoCode);
        btnOrder = root.findViewById(R.id.btnOrder);
        radioGroupDelivery = root.findViewById(R.id.radioGroupDelivery);
        rbDelivery = root.findViewById(R.id.rbDelivery);
        rbPickup = root.findViewById(R.id.rbPickup);

        toolbar.setTitle("Корзина");
        setColors();

        Basket basket = App.getBasket();

        rvBasketItems.setLayoutManager(new LinearLayoutManager(getContext()));
        basketItemsAdapter = new BasketItemsAdapter(basket.getListGoods(), basket.getListAdditionalGoods(),
                basket.getListConstructorProducts(), basket.getAccessories(), this, true);
        rvBasketItems.setAdapter(basketItemsAdapter);
        // A swipe removes a row in two places. The adapter row goes first, then the basket model
        // through setItemCount with count 0, and onBasketChanged re-renders from the model.
        new ItemTouchHelper(new SwipeToDeleteCallback(getContext()) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // A detached holder reports NO_POSITION, and then nothing is removed.
                if (position == RecyclerView.NO_POSITION) return;
                // Read before removeItem, because afterwards this position points at the next row.
                BasketItem item = basketItemsAdapter.getItemAt(position);
                basketItemsAdapter.removeItem(position);
                setItemCount(item, 0);
                onBasketChanged();
            }
        }).attachToRecyclerView(rvBasketItems);

        rvAdditional.setLayoutManager(new LinearLayoutManager(getContext()));
        additionalProductsAdapter = new AdditionalProductsCategoryAdapter(basket.getSupplyAdditionalProductsList(),
                Utils.getScreenWidth(getActivity()) / 3, product -> {
            // Tapping an extra product adds one unit of it to the basket and triggers a
            // recalculation.
            App.getBasket().addAdditionalProduct(product, 1);
            onBasketChanged();
        });
        rvAdditional.setAdapter(additionalProductsAdapter);

        rvGifts.setLayoutManager(new LinearLayoutManager(getContext()));
        // rvGifts is a new view on every onCreateView. Clearing the adapter forces setGifts to
        // attach a new one even when the gift ids are unchanged; otherwise the new list would stay
        // empty.
        giftSelectionAdapter = null;

        // 0 - доставка и самовывоз, 1 - только доставка, 2 - только самовывоз
        int deliverySettings = ParametersManager.getDeliveryType(getContext());
        // Setting 1 or 2 always overrides, giving DELIVERY or PICKUP. With 0 both modes are
        // allowed, so a choice already held in the field is kept, and only the first run defaults
        // to DELIVERY.
        if (deliveryType == null || deliverySettings != 0) {
            deliveryType = deliverySettings == 2 ? OrderActivity.DeliveryType.PICKUP : OrderActivity.DeliveryType.DELIVERY;
        }
        radioGroupDelivery.setVisibility(deliverySettings == 0 ? View.VISIBLE : View.GONE);
        // The listener is attached after check(), so the initial selection does not fire it.
        radioGroupDelivery.check(deliveryType == OrderActivity.DeliveryType.DELIVERY ? R.id.rbDelivery : R.id.rbPickup);
        radioGroupDelivery.setOnCheckedChangeListener((group, checkedId) -> {
            deliveryType = checkedId == R.id.rbPickup ? OrderActivity.DeliveryType.PICKUP : OrderActivity.DeliveryType.DELIVERY;
            updateData();
        });

        tvRegion.setOnClickListener(v -> selectRegion());

        editPromoCode.setText(basket.getPromoCode());
        // Hides the keyboard, stores the trimmed code, clears the applyPromoCode flag and then
        // triggers a recalculation.
        btnApplyPromoCode.setOnClickListener(v -> {
            Utils.hideSoftKeyboard(getActivity());
            App.getBasket().setPromoCode(editPromoCode.getText().toString().trim());
            App.getBasket().setApplyPromoCode(false);
            onBasketChanged();
        });

        btnOrder.setOnClickListener(v -> performOrder());
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first render happens here rather than in onCreateView, because updateData returns
        // early while getView() is still null.
        updateData();
    }

    /**
     * Colors are read from ColorManager once per view creation and are not reapplied later.
     */
    private void setColors() {
        layout.setBackgroundColor(ColorManager.getBackgroundColor(getContext()));
        toolbar.setBackgroundColor(ColorManager.getPrimaryColor(getContext()));
        toolbar.setTitleTextColor(ColorManager.getPrimaryTextColor(getContext()));
        tvGiftsTitle.setTextColor(ColorManager.getBackgroundSecondaryTextColor(getContext()));
        tvRegion.setTextColor(ColorManager.getBackgroundTextColor(getContext()));
        tvAlert.setTextColor(ColorManager.getAccentColor(getContext()));
        tvCostTitle.setTextColor(ColorManager.getBackgroundTextColor(getContext()));
        tvCost.setTextColor(ColorManager.getBackgroundTextColor(getContext()));
        tvDeliveryCostTitle.setTextColor(ColorManager.getBackgroundTextColor(getContext()));
        tvDeliveryCost.setTextColor(ColorManager.getBackgroundTextColor(getContext()));
        tvEmptyTitle.setTextColor(ColorManager.getBackgroundTextColor(getContext()));
        tvEmptySubtitle.setTextColor(ColorManager.getBackgroundSecondaryTextColor(getContext()));
        rbDelivery.setTextColor(ColorManager.getBackgroundTextColor(getContext()));
        rbPickup.setTextColor(ColorManager.getBackgroundTextColor(getContext()));
        editPromoCode.setTextColor(ColorManager.getBackgroundTextColor(getContext()));
    }

    /** MainActivity: корзина пересчитана (response == null - ответа нет, показываем что есть) */
    public void updateBasket(@Nullable BasketResponse response) {
        // A null response leaves the last kept one in place, so the gifts and alert from the
        // previous recalculation stay on screen. A failed request still refreshes counts and
        // totals from the model.
        if (response != null) {
            basketResponse = response;
        }
        updateData();
    }

    private void updateData() {
        // Callers include MainActivity and network callbacks, which may run after the view is
        // destroyed; the view fields would then point at a detached layout.
        if (getView() == null) return;
        Basket basket = App.getBasket();

        // Zero items hides the scroll area and the order button and shows the empty-state texts
        // instead.
        boolean empty = basket.getCountItems() == 0;
        scrollView.setVisibility(empty ? View.GONE : View.VISIBLE);
        btnOrder.setVisibility(empty ? View.GONE : View.VISIBLE);
        layoutEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        tvEmptyTitle.setText(LocalizationManager.getBasketEmptyTitle(getContext()));
        tvEmptySubtitle.setText(LocalizationManager.getBasketEmptySubtitle(getContext()));

        // The adapter is refreshed from the basket model on every render, including the
        // instruments count.
        basketItemsAdapter.updateData(basket.getListGoods(), basket.getListAdditionalGoods(),
                basket.getListConstructorProducts(), basket.getAccessories());
        basketItemsAdapter.updateInstrumentsCount(basket.getInstrumentsCount());

        additionalProductsAdapter.updateData(basket.getSupplyAdditionalProductsList());
        // The extra-products list is hidden when the basket supplies none.
        rvAdditional.setVisibility(basket.getSupplyAdditionalProductsList().isEmpty() ? View.GONE : View.VISIBLE);

        setGifts();

        // The delivery mode drives four things below: the region or point label, the alert, the
        // delivery-cost row and the total on the order button.
        boolean delivery = deliveryType == OrderActivity.DeliveryType.DELIVERY;
        if (delivery) {
            tvRegion.setText(basket.getRegion() == null ? "Выберите район доставки"
                    : "Район доставки: " + basket.getRegion().getName());
        } else {
            tvRegion.setText(basket.getPickupPoint() == null ? "Выберите пункт самовывоза"
                    : "Самовывоз: " + basket.getPickupPoint().getName());
        }

        // The alert applies only to delivery and needs a kept response. After switching to pickup
        // it disappears even if the response asks for it.
        boolean showAlert = delivery && basketResponse != null && basketResponse.isShowAlert();
        tvAlert.setVisibility(showAlert ? View.VISIBLE : View.GONE);
        tvAlert.setText(showAlert ? basketResponse.getMessage() : "");

        tvCost.setText(Utils.formatMoney(basket.getTotalItemsCost()));
        String deliverySum = basket.getDeliverySum();
        // Shown only for delivery, and only when the basket's delivery sum is not empty.
        layoutDeliveryCost.setVisibility(delivery && deliverySum != null && !deliverySum.isEmpty() ? View.VISIBLE : View.GONE);
        tvDeliveryCost.setText(deliverySum);

        // Delivery shows basket.getTotalPrice() and pickup only the items cost, both formatted by
        // Utils.formatMoney inside the button string.
        btnOrder.setText(getString(R.string.perform_order_button,
                Utils.formatMoney(delivery ? basket.getTotalPrice() : basket.getTotalItemsCost())));
    }

    private void setGifts() {
        // Gifts come only from the last kept response, so the block stays hidden until the first
        // response arrives.
        List<ProductItem> gifts = basketResponse == null ? null : basketResponse.getSelectableGifts();
        // Hidden when the gifts-in-basket setting is off or the gift list is null or empty.
        if (!ParametersManager.isShowGiftInBasket(getContext()) || gifts == null || gifts.isEmpty()) {
            layoutGifts.setVisibility(View.GONE);
            return;
        }
        layoutGifts.setVisibility(View.VISIBLE);
        // тот же набор подарков - адаптер (и выбор пользователя) остаётся
        List<Integer> ids = new ArrayList<>();
        for (ProductItem gift : gifts) {
            ids.add(gift.getId());
        }
        // List.equals compares ids in order. [3, 7] again keeps the adapter and the user's pick,
        // while [7, 3] or [3] replaces it with a new adapter.
        if (giftSelectionAdapter == null || !ids.equals(giftIds)) {
            giftIds = ids;
            giftSelectionAdapter = new GiftSelectionAdapter(gifts);
            rvGifts.setAdapter(giftSelectionAdapter);
        }
    }

    // выбранный подарок уходит в заказ среди подарков корзины (accessories)
    private void addSelectedGift() {
        // Acts only when setGifts has shown the block, so no gift is added while gifts are hidden
        // or absent.
        if (layoutGifts.getVisibility() != View.VISIBLE || giftSelectionAdapter == null) return;
        Basket basket = App.getBasket();
        // Accessories can be null, unlike the other basket lists, so the list is created before
        // anything is added.
        if (basket.getAccessories() == null) {
            basket.setAccessories(new ArrayList<>());
        }
        // Every offered gift id is set to count 0 before the chosen gift is added with count 1.
        // Returning and ordering again with another pick therefore does not leave the earlier gift
        // at 1.
        for (Integer id : giftIds) {
            basket.setAccessoryCountByID(id, 0);
        }
        ProductItem gift = giftSelectionAdapter.getSelectedProduct();
        // Marks the adapter's own ProductItem object as ACCESSORY before it enters the basket.
        gift.setProductType(ProductType.ACCESSORY);
        basket.addAccessory(gift, 1);
    }

    /** Нажатие на строку корзины: количество (null - строка приборов) */
    @Override
    public void onItemClick(BasketItem item) {
        // Lines flagged persistent, on the row itself or on its product, cannot be edited and open
        // no dialog. The null check keeps the instruments row editable.
        if (item != null && (item.isPersistent() || item.getProductItem().isPersistent())) return;

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_basket_count, null);
        NumberPicker numberPicker = dialogView.findViewById(R.id.numberPicker);
        // Starts from the current count: the instruments count for the null row, and the line's
        // own count otherwise.
        numberPicker.setValue(item == null ? App.getBasket().getInstrumentsCount() : item.getCount());

        // The dialog theme follows the brightness of the configured background color.
        AlertDialog dialog = new AlertDialog.Builder(getContext(),
                Utils.isColorDark(ColorManager.getBackgroundColor(getContext())) ? R.style.DialogDark : R.style.DialogLight)
                .setTitle(item == null ? "Приборы" : item.getName())
                .setView(dialogView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton("ОК", (dialogInterface, i) -> {
                    // OK writes the picked value back. For a basket line, a picked 0 removes it
                    // through setItemCount.
                    if (item == null) {
                        App.getBasket().setInstrumentsCount(numberPicker.getValue());
                    } else {
                        setItemCount(item, numberPicker.getValue());
                    }
                    onBasketChanged();
                })
                .create();
        // Button colors are set once the dialog is shown, because AlertDialog.getButton returns
        // null before that.
        dialog.setOnShowListener(dialogInterface -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ColorManager.getAccentColor(getContext()));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ColorManager.getAccentColor(getContext()));
        });
        dialog.show();
    }

    /** Количество строки корзины; 0 - строка удаляется */
    private void setItemCount(BasketItem item, int count) {
        // Finds which basket list holds the line with List.contains, checking goods, then extra
        // goods, then accessories; the first match wins.
        Basket basket = App.getBasket();
        List<BasketItem> list = null;
        if (basket.getListGoods().contains(item)) {
            list = basket.getListGoods();
        } else if (basket.getListAdditionalGoods().contains(item)) {
            list = basket.getListAdditionalGoods();
        } else if (basket.getAccessories() != null && basket.getAccessories().contains(item)) {
            list = basket.getAccessories();
        }
        // In these lists, 0 removes the line and any other value becomes its count; for example, 3
        // sets the count to 3.
        if (list != null) {
            if (count == 0) {
                list.remove(item);
            } else {
                item.setCount(count);
            }
            return;
        }
        // строки блюд конструктора собираются заново, id товара в них - tempIdProduct
        Iterator<ConstructorItem> iterator = basket.getConstructorsList().iterator();
        while (iterator.hasNext()) {
            ConstructorItem constructorItem = iterator.next();
            if (constructorItem.getTempIdProduct() == item.getProductItem().getId()) {
                if (count == 0) {
                    // Removal goes through the iterator, because removing from the list inside
                    // this loop would throw ConcurrentModificationException.
                    iterator.remove();
                } else {
                    constructorItem.setCount(count);
                }
            }
        }
    }

    private void onBasketChanged() {
        // The local render comes first and uses only the model. MainActivity then updates the
        // badge and recalculates, and updateBasket is the entry point for the recalculated result.
        updateData();
        // Skipped when the fragment is detached, where getActivity() is null, or when another
        // activity hosts it.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateBasketBadge();
            ((MainActivity) getActivity()).updateBasket();
        }
    }

    private void selectRegion() {
        // Pickup needs no region list, and cached regions are reused. Only delivery with an empty
        // cache loads the regions from the API first.
        if (deliveryType == OrderActivity.DeliveryType.PICKUP || !Repository.getRegions().isEmpty()) {
            showRegionFragment();
            return;
        }
        App.getApi().getRegionsItems(new PostParams()).enqueue(new Callback<RegionsResult>() {
            @Override
            public void onResponse(Call<RegionsResult> call, Response<RegionsResult> response) {
                // The callback can arrive after the fragment has been removed, when getActivity()
                // would be null.
                if (!isAdded()) return;
                if (Utils.checkResponseSuccess(getActivity(), response)) {
                    // Regions are cached in Repository, so later taps open the picker without a
                    // request.
                    Repository.setRegions(response.body().getRegionsList());
                    showRegionFragment();
                }
            }

            @Override
            public void onFailure(Call<RegionsResult> call, Throwable t) {
                Log.e(TAG, "Ошибка загрузки районов доставки", t);
                if (isAdded()) {
                    MessageManager.showErrorDialog(getActivity(), t);
                }
            }
        });
    }

    private void showRegionFragment() {
        // Mode 0 is delivery and 1 is pickup. After a selection, the listener ignores the title
        // and recalculates so the label updates.
        RegionFragment regionFragment = RegionFragment.newInstance(
                deliveryType == OrderActivity.DeliveryType.DELIVERY ? 0 : 1);
        regionFragment.setRegionSelectionListener(title -> onBasketChanged());
        regionFragment.show(getChildFragmentManager(), "region");
    }

    private void performOrder() {
        Basket basket = App.getBasket();
        // Checks run in order: missing region, missing point, then the delivery alert. Each
        // failure shows a dialog and stops before anything is added or launched.
        if (deliveryType == OrderActivity.DeliveryType.DELIVERY && basket.getRegion() == null) {
            MessageManager.showDialog(getContext(), "Пожалуйста, выберите район доставки");
            return;
        }
        if (deliveryType == OrderActivity.DeliveryType.PICKUP && basket.getPickupPoint() == null) {
            MessageManager.showDialog(getContext(), "Пожалуйста, выберите пункт самовывоза");
            return;
        }
        if (deliveryType == OrderActivity.DeliveryType.DELIVERY && basketResponse != null && basketResponse.isShowAlert()) {
            MessageManager.showDialog(getContext(), basketResponse.getMessage());
            return;
        }
        // The gift is written into the basket only here, after validation has passed, so a blocked
        // attempt leaves the basket unchanged.
        addSelectedGift();
        Intent intent = new Intent(getActivity(), OrderActivity.class);
        // Sent as the enum's ordinal, so the receiver must map it back using the same DeliveryType
        // order; reordering the enum constants changes what is sent.
        intent.putExtra("delivery_type", deliveryType.ordinal());
        startActivity(intent);
    }
}
