package com.zenravia.aoe.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.emoji2.emojipicker.EmojiPickerView;

import com.tencent.mmkv.MMKV;

import java.util.WeakHashMap;

/**
 * Shows a full-screen emoji picker built in code, with no layout resource.
 */
public class EmojiPickerActivity extends d.i_2 {
   public static final int FLAG_NONE;

   static {
      FLAG_NONE = 0;
   }

   public EmojiPickerActivity() {
      MMKV.b();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      f1.WindowEdgeCompat.setup(this.getWindow());
      EmojiPickerView picker = new EmojiPickerView(this);
      // Nine emoji per row, whatever the screen width.
      picker.setEmojiGridColumns(9);
      // -1 is MATCH_PARENT in both directions, so the picker fills the window.
      picker.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
      a6.InsetsListener insetsListener = new a6.InsetsListener(17);
      WeakHashMap viewMap = c0.t0_2.a;
      c0.k0_2.j(picker, insetsListener);
      picker.setOnEmojiPickedListener(new EmojiPickedListener(this));
      this.setContentView(picker);
   }
}
