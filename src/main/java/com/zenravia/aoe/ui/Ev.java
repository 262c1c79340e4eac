package com.zenravia.aoe.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mmkv.MMKV;
import com.zenravia.aoe.R;

import prefs.PrefsProvider;

/**
 * Helper screen opened with one of two extras. "picker" (with "awl", from SaWpEdit) lets the user
 * pick an image, keeps read access to it and stores it as the animated wallpaper's background
 * ("AwL_image"), or, with "key" (from Sa's image row), in the settings store under that key, then
 * closes. "quick_settings" (SaTools before API 33, where the app cannot ask the
 * system to add its tile) explains how to add the tile by hand.
 */
public class Ev extends AppCompatActivity {
    public static final int PICK_IMAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ev);
        TextView text = findViewById(R.id.ev_text);
        if (getIntent().hasExtra("picker")) {
            text.setText(getString(R.string.ev_choose_image));
            if (savedInstanceState == null) {
                Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
            }
        } else if (getIntent().hasExtra("quick_settings")) {
            text.setText(getString(R.string.ev_quick_settings));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                Uri uri = data.getData();
                try {
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (SecurityException ignored) {
                }
                if (getIntent().hasExtra("awl")) {
                    MMKV.defaultMMKV().putString("AwL_image", uri.toString());
                } else if (getIntent().hasExtra("key")) {
                    PrefsProvider.get(this).createValues().putString(getIntent().getStringExtra("key"), uri.toString()).commit();
                }
            }
            finish();
        }
    }
}
