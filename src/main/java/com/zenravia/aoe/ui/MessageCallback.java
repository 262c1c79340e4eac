/*
 * Handler callback of Ma (kind 0). Its own timers: 1 comes 2 s after each resume and hides the
 * system bars again, 2 is the show's timeout and closes the screen, 4 ends the edge lighting of
 * an always-on show. The codes that arrive through "settingsPref" (onSharedPreferenceChanged):
 * 10001 a new notification to light up, 10002 the packages of the current notifications,
 * 10005 each current notification (Nli's answer to 100077), 10006 one posted during a show,
 * 10004 and 10009 a notification gone. Through "MA_CHANGED": 10007 dismisses the show, 10003
 * (the reminder was posted) asks for its snooze, 10008 (headset plugged or unplugged) rebuilds
 * the widgets.
 */
package com.zenravia.aoe.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class MessageCallback implements Handler.Callback {
    public final Ma ma;
    public final int kind;

    public MessageCallback(Ma ma, int kind) {
        this.ma = ma;
        this.kind = kind;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case 1:
                ma.applyWindowFlags();
                return true;
            case 10007:
            case 2:
                // Like volume-down: the pause that follows is not the power button.
                ma.leavingForPowerOff = false;
                ma.finishApp();
                return true;
            case 4:
                if (ma.foregroundView != null) {
                    ma.foregroundView.reset2();
                    ma.foregroundView.setVisibility(View.GONE);
                }
                return true;
            case 10001:
                if (ma.finished || ma.rootLayout == null) return true;
                ma.fromNoty = true;
                ma.packageName = data.getString("pack", ma.packageName);
                ma.notyPackage = ma.packageName;
                ma.notyKey = data.getString("key", ma.notyKey);
                ma.notyTitle = data.getString("title", ma.notyTitle);
                ma.loadEdgeSettings();
                ma.refreshUi(true);
                return true;
            case 10002:
                ArrayList<String> packs = data.getStringArrayList("currentPacks");
                if (ma.lottieView != null) {
                    ma.lottieView.setVisibility(packs != null && !packs.isEmpty() ? View.VISIBLE : View.GONE);
                }
                return true;
            case 10003:
                ma.scheduleReminder(ma.screenTimeout);
                return true;
            case 10008:
                ma.reshowWidgets();
                return true;
            case 10005:
            case 10006:
                // A key already shown is replaced, so each notification shows once.
                removeTagged(ma.notyLayout, data.getString("key"));
                removeTagged(ma.notyTextLayout, data.getString("key"));
                if (ma.notyLayout != null) {
                    Ma.addAppIcon(ma, data.getInt("iconId"), data.getString("pack"), data.getString("title"), data.getInt("number"), data.getString("key"));
                }
                return true;
            case 10004:
            case 10009:
                removeTagged(ma.notyLayout, data.getString("key"));
                removeTagged(ma.notyTextLayout, data.getString("key"));
                return true;
            default:
                return false;
        }
    }

    private static void removeTagged(ViewGroup group, String key) {
        if (group == null || key == null) return;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            if (key.equals(group.getChildAt(i).getTag())) group.removeViewAt(i);
        }
    }
}
