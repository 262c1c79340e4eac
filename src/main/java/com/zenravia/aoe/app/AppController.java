package com.zenravia.aoe.app;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import app.init.SettingsManager;
import billing.BillingManager;
import com.tencent.mmkv.MMKV;
import config.ResourceLookup;
import v4.EventCenter;
import window.WindowUtils;

public class AppController extends Application {
    public static AppController instance;
    /**
     * Not persisted, so it resets to false in each new process.
     */
    private static boolean initialized;

    public BillingManager billingManager;

    /**
     * Android creates one Application per process, and this records it.
     */
    public AppController() {
        instance = this;
    }

    /**
     * Before any screen, service or widget runs: the settings getters read the multi-process
     * store, the process's one SettingsManager and EventCenter (for Tracker's reloads) hold the
     * application context, MMKV has its folder, and the billing manager watches the app's start
     * and stop.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        WindowUtils.resourceLookup = new ResourceLookup();
        SettingsManager.instance = new SettingsManager(this, 1);
        EventCenter.getInstance().context = this;
        MMKV.initialize(this);
        billingManager = new BillingManager(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(billingManager);
    }

    public static boolean getInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean initialized) {
        AppController.initialized = initialized;
    }
}
