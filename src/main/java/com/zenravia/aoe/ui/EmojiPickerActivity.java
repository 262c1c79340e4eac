/*
 * Shows a full-screen emoji picker as the activity's only content. onCreate prepares the window,
 * builds an EmojiPickerView with nine columns, attaches an insets listener to it and passes each
 * pick to an EmojiPickedListener that holds this activity.
 */
package com.zenravia.aoe.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.emoji2.emojipicker.EmojiPickerView;

import com.tencent.mmkv.MMKV;

import java.util.WeakHashMap;

public class EmojiPickerActivity extends androidx.appcompat.app.AppCompatActivity {
   public static final int FLAG_NONE;

   static {
      FLAG_NONE = 0;
   }

   public EmojiPickerActivity() {
      MMKV.defaultMMKV();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      window.WindowUtils.setupWindow(this.getWindow());
      EmojiPickerView picker = new EmojiPickerView(this);
      picker.setEmojiGridColumns(9);
      // -1 is MATCH_PARENT for both width and height, so the picker fills the whole content area.
      picker.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
      insets.InsetsListener insetsListener = new insets.InsetsListener(17);
      WeakHashMap viewMap = viewcompat.ViewTagMap.tags;
      androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(picker, insetsListener);
      picker.setOnEmojiPickedListener(new EmojiPickedListener(this));
      this.setContentView(picker);
   }
}
