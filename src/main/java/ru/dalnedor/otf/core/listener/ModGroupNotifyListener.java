/*
 * Callback that passes a modifier group id to the handler being notified.
 */
package ru.dalnedor.otf.core.listener;

public interface ModGroupNotifyListener {
    void notifyGroup(int groupId);
}
