/*
 * Stand-in for the library ru.dixl0f0s:datetimepicker (DateTimePicker), which no reachable
 * registry serves. It picks a date and a time with three android.widget.NumberPicker wheels
 * (day, hour, minute) built in code: days from the start date on, times within the min/max time
 * of day, minutes on the minute step, and never earlier than the start date-time.
 */
package ru.dixl0f0s.datetimepicker;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class DateTimePicker extends FrameLayout {

    private static final int DAYS_AHEAD = 7;

    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    private int stepMinutes = 15;
    private LocalTime minTime = LocalTime.MIN;
    private LocalTime maxTime = LocalTime.of(23, 59);
    private LocalDateTime startDateTime = LocalDateTime.now();

    private final List<LocalDate> days = new ArrayList<>();
    private final List<Integer> hours = new ArrayList<>();
    private final List<Integer> minutes = new ArrayList<>();

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dayPicker = addWheel(row, 2f);
        hourPicker = addWheel(row, 1f);
        minutePicker = addWheel(row, 1f);
        dayPicker.setOnValueChangedListener((p, oldVal, newVal) -> fillHours());
        hourPicker.setOnValueChangedListener((p, oldVal, newVal) -> fillMinutes());
        reset();
    }

    private static NumberPicker addWheel(LinearLayout row, float weight) {
        NumberPicker picker = new NumberPicker(row.getContext());
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        row.addView(picker, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return picker;
    }

    public void setStepMinutes(int stepMinutes) {
        this.stepMinutes = stepMinutes;
        reset();
    }

    public void setMinTime(LocalTime minTime) {
        this.minTime = minTime;
        reset();
    }

    public void setMaxTime(LocalTime maxTime) {
        this.maxTime = maxTime;
        reset();
    }

    public void setShowDate(boolean showDate) {
        dayPicker.setVisibility(showDate ? View.VISIBLE : View.GONE);
    }

    public void setStartDateTime(LocalDateTime startDateTime) {
        this.startDateTime = startDateTime;
        reset();
    }

    public void setColor(int color) {
        for (NumberPicker picker : new NumberPicker[]{dayPicker, hourPicker, minutePicker}) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                picker.setTextColor(color);
            }
            for (int i = 0; i < picker.getChildCount(); i++) {
                if (picker.getChildAt(i) instanceof EditText) {
                    ((EditText) picker.getChildAt(i)).setTextColor(color);
                }
            }
        }
    }

    /** The selected date and time, or the start date-time when nothing can be chosen */
    public LocalDateTime getSelectedDate() {
        if (days.isEmpty() || hours.isEmpty() || minutes.isEmpty()) {
            return startDateTime.withSecond(0).withNano(0);
        }
        return LocalDateTime.of(days.get(dayPicker.getValue()),
                LocalTime.of(hours.get(hourPicker.getValue()), minutes.get(minutePicker.getValue())));
    }

    /** Rebuild the wheels and select the earliest allowed date-time */
    private void reset() {
        hours.clear();
        minutes.clear();
        fillDays();
    }

    private List<Integer> stepMinuteValues() {
        List<Integer> values = new ArrayList<>();
        int step = stepMinutes > 0 && stepMinutes < 60 ? stepMinutes : 60;
        for (int m = 0; m < 60; m += step) values.add(m);
        return values;
    }

    private boolean isAllowed(LocalDate day, int hour, int minute) {
        LocalTime time = LocalTime.of(hour, minute);
        boolean inRange = minTime.isAfter(maxTime)
                ? !time.isBefore(minTime) || !time.isAfter(maxTime)
                : !time.isBefore(minTime) && !time.isAfter(maxTime);
        return inRange && !LocalDateTime.of(day, time).isBefore(startDateTime);
    }

    private boolean hasTime(LocalDate day, int hour) {
        for (int minute : stepMinuteValues()) {
            if (isAllowed(day, hour, minute)) return true;
        }
        return false;
    }

    private void fillDays() {
        days.clear();
        List<String> labels = new ArrayList<>();
        LocalDate first = startDateTime.toLocalDate();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d MMMM");
        for (int i = 0; i < DAYS_AHEAD + 1; i++) {
            LocalDate day = first.plusDays(i);
            boolean any = false;
            for (int h = 0; h < 24 && !any; h++) any = hasTime(day, h);
            if (!any) continue;
            days.add(day);
            if (day.equals(LocalDate.now())) {
                labels.add("Сегодня");
            } else if (day.equals(LocalDate.now().plusDays(1))) {
                labels.add("Завтра");
            } else {
                labels.add(day.format(formatter));
            }
        }
        fill(dayPicker, labels, 0);
        fillHours();
    }

    private void fillHours() {
        Integer selected = hours.isEmpty() ? null : hours.get(hourPicker.getValue());
        hours.clear();
        List<String> labels = new ArrayList<>();
        if (!days.isEmpty()) {
            LocalDate day = days.get(dayPicker.getValue());
            for (int h = 0; h < 24; h++) {
                if (hasTime(day, h)) {
                    hours.add(h);
                    labels.add(String.format("%02d", h));
                }
            }
        }
        fill(hourPicker, labels, Math.max(0, hours.indexOf(selected)));
        fillMinutes();
    }

    private void fillMinutes() {
        Integer selected = minutes.isEmpty() ? null : minutes.get(minutePicker.getValue());
        minutes.clear();
        List<String> labels = new ArrayList<>();
        if (!days.isEmpty() && !hours.isEmpty()) {
            LocalDate day = days.get(dayPicker.getValue());
            int hour = hours.get(hourPicker.getValue());
            for (int m : stepMinuteValues()) {
                if (isAllowed(day, hour, m)) {
                    minutes.add(m);
                    labels.add(String.format("%02d", m));
                }
            }
        }
        fill(minutePicker, labels, Math.max(0, minutes.indexOf(selected)));
    }

    private static void fill(NumberPicker picker, List<String> labels, int index) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, labels.size() - 1));
        picker.setDisplayedValues(labels.isEmpty() ? new String[]{"—"} : labels.toArray(new String[0]));
        picker.setValue(Math.min(index, picker.getMaxValue()));
        picker.setWrapSelectorWheel(false);
    }
}
