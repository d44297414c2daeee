package ru.dalnedor.otf.core.component.number_picker;

/**
 * Чем изменено значение NumberPicker
 */
public enum ActionEnum {
    /** кнопкой "+" / increment() */
    INCREMENT,
    /** кнопкой "−" / decrement() */
    DECREMENT,
    /** иначе (значение задано не кнопками) */
    MANUAL
}
