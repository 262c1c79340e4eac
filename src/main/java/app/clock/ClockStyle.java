/*
 * Mutable holder for clock text alignment, font path and line spacing.
 */
package app.clock;

public final class ClockStyle {
    public int alignment;
    public float lineSpacingAdd;
    public String fontPath;
    public float lineSpacingMult;

}
