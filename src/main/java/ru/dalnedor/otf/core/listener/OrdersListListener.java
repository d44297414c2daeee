/*
 * Callbacks for an order entry, which is either repeated or rated through its OrderInfo.
 */
package ru.dalnedor.otf.core.listener;

import ru.dalnedor.otf.core.model.OrderInfo;

public interface OrdersListListener {
    void onRepeatOrderClick(OrderInfo orderInfo);
    void onRateOrderClick(OrderInfo orderInfo);
}
