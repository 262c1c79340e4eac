package com.zenravia.aoe.app;

import android.app.Application;

public class AppController extends Application {
    private static AppController instance;
    /**
     * Not persisted, so it resets to false in each new process.
     */
    private static boolean initialized;

    /**
     * Android creates one Application per process, and this records it.
     */
    public AppController() {
        instance = this;
    }

    public static boolean getInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean initialized) {
        AppController.initialized = initialized;
    }
}
