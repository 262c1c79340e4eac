/*
 * One animation of the animation grid: its key, the Lottie file or address (dialStyle), the layer
 * key (msgStyle), the creator shown under the preview, its tags, and whether it loops.
 */
package app.model;

public final class LottieEntry {
    public final String id;
    public final String dialStyle;
    public final String msgStyle;
    public final String creator;
    public final String tags;
    public final boolean looping;

    public LottieEntry(String id, String dialStyle, String msgStyle, String creator, String tags, boolean looping) {
        this.id = id;
        this.dialStyle = dialStyle;
        this.msgStyle = msgStyle;
        this.creator = creator;
        this.tags = tags;
        this.looping = looping;
    }
}
