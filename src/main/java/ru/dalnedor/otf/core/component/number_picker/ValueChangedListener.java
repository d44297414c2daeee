/*
 * Callback handed a new int value together with the ActionEnum describing the change.
 */
package ru.dalnedor.otf.core.component.number_picker;

public interface ValueChangedListener {
    void valueChanged(int value, ActionEnum action);
}
