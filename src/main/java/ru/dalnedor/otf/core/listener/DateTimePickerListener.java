/*
 * Callback that receives the selected date and time as one string.
 */
package ru.dalnedor.otf.core.listener;

public interface DateTimePickerListener {
    void onDateTimeSelected(String dateTimeStr);
}
