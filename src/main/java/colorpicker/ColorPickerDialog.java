/*
 * Colour chooser shown as a DialogFragment: a preview, a hex field and a row of swatches. The
 * positive button hands the colour to the hosting activity, which implements ColorPickerListener,
 * together with the id and key the caller passed to newInstance. A locked dialog (a premium choice
 * for a free user) shows the premium icon; the host decides what a locked choice does.
 */
package colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenravia.aoe.R;

public class ColorPickerDialog extends DialogFragment implements TextWatcher, View.OnClickListener {

    /**
     * All nine colours are opaque (alpha FF). They fill the swatch row from left to right in this
     * order.
     */
    public static final int[] SWATCHES = {0xFF42A5F5, 0xFF00BCD4, 0xFF00FF24, 0xFFFFEB3B, 0xFFFF9800, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFFFFFFFF};

    /**
     * The current choice. It starts from the saved state or the "color" argument, changes each
     * time the hex field parses, is saved on rotation and is read when OK is pressed.
     */
    public int color;
    public View preview;
    public EditText hexField;

    /**
     * Everything goes into the arguments bundle so a re-created dialog can rebuild itself. The id
     * and key are returned unchanged to applyColorToItem.
     */
    public static ColorPickerDialog newInstance(String key, int id, String title, String ok, String cancel, int color, boolean locked) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putInt("id", id);
        args.putString("title", title);
        args.putString("ok", ok);
        args.putString("cancel", cancel);
        args.putInt("color", color);
        args.putBoolean("locked", locked);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // A saved colour takes precedence over the argument, so after re-creation the dialog shows
        // the last parsed colour rather than the starting one.
        color = savedInstanceState != null ? savedInstanceState.getInt("color") : args.getInt("color");
        // 16 dp converted to pixels. For example, at density 2.0 pad is 32, which makes the
        // preview 96 px tall, each swatch 64 px tall and each margin 4 px.
        int pad = (int) (16 * getActivity().getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        preview = new View(getActivity());
        preview.setBackgroundColor(color);
        content.addView(preview, new LinearLayout.LayoutParams(-1, pad * 3));
        hexField = new EditText(getActivity());
        hexField.setSingleLine(true);
        // Only the RGB part is shown; for example, 0xFF42A5F5 becomes "#42A5F5". The text listener
        // is added only after this line, so setting this first text does not reparse color, and
        // any alpha it carries is kept until the field is edited.
        hexField.setText(String.format("#%06X", color & 0xFFFFFF));
        hexField.addTextChangedListener(this);
        content.addView(hexField, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout swatches = new LinearLayout(getActivity());
        for (int swatchColor : SWATCHES) {
            View swatch = new View(getActivity());
            swatch.setBackgroundColor(swatchColor);
            // The tag holds the swatch's int colour, which onClick reads back.
            swatch.setTag(swatchColor);
            swatch.setOnClickListener(this);
            // A width of 0 with weight 1 makes all the swatches share the row width equally.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, pad * 2, 1f);
            lp.setMargins(pad / 8, pad / 8, pad / 8, pad / 8);
            swatches.addView(swatch, lp);
        }
        content.addView(swatches, new LinearLayout.LayoutParams(-1, -2));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
        builder.setTitle(args.getString("title"));
        // Locked only adds the icon; OK still delivers the colour, and the host decides what
        // happens next.
        if (args.getBoolean("locked")) {
            builder.setIcon(R.drawable.premium);
        }
        builder.setView(content);
        // color is read when OK is pressed, so the last valid parse is delivered. The host
        // activity must implement ColorPickerListener, or this cast throws ClassCastException.
        builder.setPositiveButton(args.getString("ok"), (d, which) ->
                ((ColorPickerListener) getActivity()).applyColorToItem(args.getInt("id"), color, args.getString("key")));
        // With no listener, Cancel only closes the dialog and nothing is delivered.
        builder.setNegativeButton(args.getString("cancel"), null);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This value is read back in onCreateDialog in place of the argument.
        outState.putInt("color", color);
    }

    /**
     * A swatch tap puts its colour in the hex field, which updates the preview.
     */
    @Override
    public void onClick(View v) {
        // setText fires afterTextChanged, which parses the text and updates color and the preview.
        // The mask drops alpha, which makes no difference here because every swatch is opaque.
        hexField.setText(String.format("#%06X", ((Integer) v.getTag()) & 0xFFFFFF));
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // Leading and trailing spaces are trimmed; for example, " #ff9800 " gives 0xFFFF9800.
            // Partial or invalid text, or an empty field (which throws IndexOutOfBoundsException),
            // is ignored, so color and the preview keep the last valid value while the user types.
            color = Color.parseColor(s.toString().trim());
            preview.setBackgroundColor(color);
        } catch (IllegalArgumentException | IndexOutOfBoundsException ignored) {
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
