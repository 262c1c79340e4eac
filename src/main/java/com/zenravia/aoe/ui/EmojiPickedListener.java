/*
 * Hands the emoji picked in EmojiPickerActivity back to the screen that launched it, as the
 * "emoji" extra of a RESULT_OK result, and closes the picker.
 */
package com.zenravia.aoe.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.core.util.Consumer;
import androidx.emoji2.emojipicker.EmojiViewItem;

public final class EmojiPickedListener implements Consumer<EmojiViewItem> {
    public final EmojiPickerActivity activity;

    public EmojiPickedListener(EmojiPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(EmojiViewItem item) {
        Intent data = new Intent();
        data.putExtra("emoji", item.getEmoji());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
