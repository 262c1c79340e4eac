/*
 * A list that can redraw all its rows after its items changed (the intro's emoji grid).
 */
package recycler;

public interface EmojiRefresher {
    void refresh();
}
