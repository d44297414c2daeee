/*
 * Shows a bottom sheet for picking the time, or the date and time, of an order, and hands the
 * choice to a listener as display text. The constructor uses the delivery type to fix the minimum
 * preparation time and the picker mode. Each show() builds a new sheet, applies the work-hour
 * limits and minute step, and starts the picker at now plus the preparation time. Save formats the
 * choice through a string resource, may reset the stored order timer, and closes the sheet. Reset
 * sends the nearest-time text instead.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import ru.dixl0f0s.datetimepicker.DateTimePicker;
import ru.dalnedor.otf.OrderActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.DateTimePickerListener;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.ParametersManager;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.core.settings.WorkTimeManager;

/**
 * Диалоговое окно для выбора даты и времени
 */
public class DateTimePickerDialog {

    /**
     * Режим, при котором функциональность отключена
     */
    public static final int DISABLED = 0;
    /**
     * Режим, при котором выбор доступен только для времени
     */
    public static final int TIME = 1;
    /**
     * Режим, при котором выбор доступен только для даты
     */
    public static final int DATE = 2;
    /**
     * Режим, при котором выбор доступен как для времени, так и для даты
     */
    public static final int DATE_TIME = 3;

    private Context context;
    private DateTimePickerListener dateTimePickerListener;
    private TextView tvReset;
    private DateTimePicker dateTimePicker;
    private ConstraintLayout layout;
    /**
     * Minutes added to the current time to get the picker's starting point.
     */
    private int orderPrepareTime;
    /**
     * One of the mode constants; show() compares it only with TIME.
     */
    private int mode;

    public DateTimePickerDialog(Context context,
                                DateTimePickerListener dateTimePickerListener,
                                OrderActivity.DeliveryType deliveryType) {
        this.context = context;
        this.dateTimePickerListener = dateTimePickerListener;

        // Any type other than DELIVERY is treated as pickup for both the preparation time and the
        // mode.
        if (deliveryType == OrderActivity.DeliveryType.DELIVERY) {
            this.orderPrepareTime = WorkTimeManager.getMinTimeDelivery(context);
        } else {
            this.orderPrepareTime = WorkTimeManager.getMinTimePickup(context);
        }

        this.mode = deliveryType == OrderActivity.DeliveryType.DELIVERY
                ? ParametersManager.getDateTimeDelivery(context)
                : ParametersManager.getDateTimePickup(context);
    }

    /**
     * The next show() uses this context for the sheet, the inflater, resources and settings
     * lookups.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void show() {
        // A new sheet and view are made on every call, and the view fields below are overwritten
        // each time.
        final BottomSheetDialog dialog = new BottomSheetDialog(this.context);
        final View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_picker_date, null);
        dialog.setContentView(view);
        dialog.show();

        ButtonOTF btnSave = view.findViewById(R.id.btnSave);
        ImageView ivHandler = view.findViewById(R.id.ivHandler);
        tvReset = view.findViewById(R.id.tvReset);
        dateTimePicker = view.findViewById(R.id.dateTimePicker);
        layout = view.findViewById(R.id.layout);

        // Must come after the lookups above, since it uses tvReset, dateTimePicker and layout.
        setColors();

        dateTimePicker.setStepMinutes(WorkTimeManager.getMinTimeStep(context));

        // Work-hour bounds are ISO times such as "09:00"; text that does not parse throws
        // DateTimeParseException here.
        if (WorkTimeManager.isWorkTimeEnabled(context)) {
            dateTimePicker.setMinTime(
                    LocalTime.parse(
                            WorkTimeManager.getWorkTimeFrom(context),
                            DateTimeFormatter.ISO_TIME
                    )
            );
            dateTimePicker.setMaxTime(
                    LocalTime.parse(
                            WorkTimeManager.getWorkTimeTo(context),
                            DateTimeFormatter.ISO_TIME
                    )
            );
        }

        // Only TIME hides the date part; every other mode shows both date and time.
        if (this.mode == TIME) {
            dateTimePicker.setShowDate(false);
        }

        // At 12:00 with 40 minutes of preparation, the picker starts at 12:40.
        dateTimePicker.setStartDateTime(LocalDateTime.now().plusMinutes(orderPrepareTime));

        ivHandler.setOnClickListener(v -> dialog.dismiss());
        btnSave.setOnClickListener(v -> {
            String dateTimeString;
            if (this.mode == TIME) {
                String selectedHour = String.valueOf(dateTimePicker.getSelectedDate().getHour());
                // Pads single digits, so hour 7 becomes "07"; the minute gets the same treatment
                // below.
                selectedHour = selectedHour.length() == 1 ? "0".concat(selectedHour) : selectedHour;
                String selectedMinute = String.valueOf(dateTimePicker.getSelectedDate().getMinute());
                selectedMinute = selectedMinute.length() == 1 ? "0".concat(selectedMinute) : selectedMinute;
                dateTimeString = context.getString(R.string.time_format, selectedHour, selectedMinute);
            } else {
                // A date that falls today reads "Сегодня". Other dates use the day and month name
                // in the default locale, so day 5 becomes "05" followed by the month.
                String selectedDate = LocalDate.now().equals(dateTimePicker.getSelectedDate().toLocalDate())
                        ? "Сегодня"
                        : dateTimePicker.getSelectedDate().format(DateTimeFormatter.ofPattern("dd MMMM"));
                String selectedHour = String.valueOf(dateTimePicker.getSelectedDate().getHour());
                selectedHour = selectedHour.length() == 1 ? "0".concat(selectedHour) : selectedHour;
                String selectedMinute = String.valueOf(dateTimePicker.getSelectedDate().getMinute());
                selectedMinute = selectedMinute.length() == 1 ? "0".concat(selectedMinute) : selectedMinute;
                dateTimeString = context.getString(R.string.date_time_format, selectedDate, selectedHour, selectedMinute);
            }
            if (dateTimePickerListener != null) {
                dateTimePickerListener.onDateTimeSelected(dateTimeString);
            }
            // The stored timer is set to 0 minutes only when the timer setting is on and the
            // chosen day is today.
            if (ParametersManager.isOrderTimerEnabled(context)
                    && LocalDate.now().equals(dateTimePicker.getSelectedDate().toLocalDate())) {
                Settings.setOrderTimerMinutes(0, context);
            }
            dialog.dismiss();
        });

        tvReset.setOnClickListener(v -> {
            if (dateTimePickerListener != null) {
                // Sends the nearest-time text instead of a formatted pick.
                dateTimePickerListener.onDateTimeSelected(context.getString(R.string.nearest_time));
            }
            dialog.dismiss();
        });

        // Set after show(); touching outside the sheet closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
    }

    private void setColors() {
        tvReset.setTextColor(ColorManager.getAccentColor(context));
        dateTimePicker.setBackgroundColor(ColorManager.getDialogBackgroundColor(context));
        dateTimePicker.setColor(ColorManager.getBackgroundTextColor(context));
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views that share the same background.
        layout.getBackground().mutate().setColorFilter(
                ColorManager.getDialogBackgroundColor(context),
                PorterDuff.Mode.SRC_ATOP
        );
    }
}
