/*
 * Holds a fixed array of four attribute resource identifiers.
 */
package res;

public abstract class AttrIds
{
    public static final int[] attrIds;

    static {
        attrIds = new int[] { 2130968624, 2130968625, 2130968699, 2130969752 };
    }
}
