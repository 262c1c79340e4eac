/*
 * One clock-style card of the clock grid: the style name that picks the clock view and that a tap
 * stores as "ct". Intro fills the list, ClockAdapter reads type.
 */
package app.model;

public final class ClockItem {
    public final String type;

    public ClockItem(String type) {
        this.type = type;
    }
}
