/*
 * Result of the emoji picker that As launches: a picked emoji is stored as the package's
 * "emoji_name_new" (read by As.loadEmojiName and the lighting) and shown in the emoji field.
 */
package com.zenravia.aoe.ui;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ActivityCallback implements ActivityResultCallback<ActivityResult> {
    public final As activity;
    public final int kind;

    public ActivityCallback(As activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        String emoji = result.getData().getStringExtra("emoji");
        if (emoji == null) {
            return;
        }
        activity.savePreference(emoji, activity.pkg + "emoji_name_new");
        activity.loadEmojiName();
    }
}
