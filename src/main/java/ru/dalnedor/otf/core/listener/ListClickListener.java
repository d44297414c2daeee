/*
 * Generic callback that hands the clicked list element of type T to its handler.
 */
package ru.dalnedor.otf.core.listener;

public interface ListClickListener<T> {
    void onItemClick(T object);
}
