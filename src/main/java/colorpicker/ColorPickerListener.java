/*
 * Receives the colour chosen in a ColorPickerDialog: the dialog id given to newInstance, the
 * colour, and the key given to newInstance (a package, a contact or a preference tag).
 */
package colorpicker;

public interface ColorPickerListener {
    void applyColorToItem(int id, int color, String key);
}
