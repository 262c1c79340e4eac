/*
 * Something BroadcastRouter kind 2 refreshes on every broadcast its filter lets through.
 */
package core;

public interface WidgetRefresher {
    void refresh();
}
