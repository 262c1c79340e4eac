/*
 * Two library classes that R8 merged into SettingsManager, kept here out of the build: create is
 * emoji2's BackgroundDefaultLoader.load (the real emoji2 library loads its fonts itself), and
 * buildComponent is the Dagger component builder of the datatransport runtime, which this app
 * does not use. Nothing in the app calls either.
 */
package app.init;

import app.profile.CallbackHolder;

import work.Combiner;
import work.DispatchStep;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import tasks.CleanupStep;
import tasks.ProcessStep;

import store.ScreenEventListener;

import config.ResourceLookup;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lazy.SingleInstance;

import loader.Creator;
import loader.NamedThreadFactory;

import runtime.InsetsControllerHelper;
import runtime.ReminderRunnable;

import source.ValueSource;

import window.WindowUtils;

final class MergedLibraryParts implements Creator {

    public Context context;

    @Override
    public void create(WindowUtils context) {
        NamedThreadFactory threadFactory = new NamedThreadFactory("EmojiCompatInitializer");
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0,
                1,
                15L,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(),
                threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(new work.LoadRunnable(this, context, threadPoolExecutor));
    }

    /**
     * Fails fast when context was never set, as after the no-argument constructor, before any part
     * of the graph is built.
     */
    public InsetsControllerHelper buildComponent() {
        Context applicationContext = context;
        if (applicationContext == null) {
            throw new IllegalStateException(Context.class.getCanonicalName()
                    + " must be set");
        } else {
            InsetsControllerHelper component = new InsetsControllerHelper();
            component.reminderSource = SingleInstance.of(ReminderRunnable.instance);
            // The context is wrapped once, and this same holder feeds every later object, so they
            // all share one context holder.
            CallbackHolder contextHolder = new CallbackHolder(12, applicationContext);
            component.contextHolder = contextHolder;
            CallbackHolder wrappedHolder = new CallbackHolder(11, contextHolder);
            component.editorSource = SingleInstance.of(new store.PrefsEditor(contextHolder, 8, wrappedHolder));
            CallbackHolder listenerContext = component.contextHolder;
            component.listener = new ScreenEventListener(listenerContext, 1);
            ValueSource listenerSource = SingleInstance.of(new ScreenEventListener(listenerContext, 0));
            // Reads back the listener assigned above, so that assignment must stay before this
            // line.
            ScreenEventListener listener = component.listener;
            // storeSource is one object handed to the combiner and to several slots of every step,
            // so they all see the same store.
            ValueSource storeSource = SingleInstance.of(new store.PrefsEditor(listener, 0, listenerSource));
            component.storeSource = storeSource;
            ResourceLookup resourceLookup = new ResourceLookup(4);
            CallbackHolder stepContext = component.contextHolder;
            Combiner combiner = new Combiner(stepContext, storeSource, resourceLookup, 0);
            ValueSource reminderSource = component.reminderSource;
            ValueSource editorSource = component.editorSource;
            DispatchStep dispatchStep = new DispatchStep(reminderSource, editorSource, combiner, storeSource, storeSource);
            ProcessStep processStep = new ProcessStep(stepContext, editorSource, storeSource, combiner,
                    reminderSource, storeSource, storeSource);
            CleanupStep cleanupStep = new CleanupStep(reminderSource, storeSource, combiner, storeSource);
            // The three steps share the reminder, editor and store sources and the first combiner,
            // and are joined into the final combined source.
            component.combinedSource = SingleInstance.of(new Combiner(dispatchStep, processStep, cleanupStep, 10));
            return component;
        }
    }

}
