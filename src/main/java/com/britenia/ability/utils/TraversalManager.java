/*
 * A process-wide singleton follows the application's activity lifecycle once init() has run. It
 * keeps the live activities in a list ordered from oldest to most recently created or resumed.
 * Creation appends an activity, resume moves a tracked one to the end, and destruction removes it,
 * so the last element is the top. The list is locked on itself; the init flag is locked on the
 * instance.
 */
package com.britenia.ability.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of live activities of the app, from init() on.
 */
public class TraversalManager implements Application.ActivityLifecycleCallbacks {
    private static final TraversalManager INSTANCE = new TraversalManager();

    private final List<Activity> activities = new ArrayList<>();
    private boolean initialized;

    private TraversalManager() {
    }

    public static TraversalManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        synchronized (this) {
            // Later init calls return here, so the callbacks are registered once.
            if (initialized) return;
            initialized = true;
        }
        // Activities created before this call never enter the list.
        Utils.getApp().registerActivityLifecycleCallbacks(this);
    }

    /** The most recently resumed or created activity that is still alive, or null. */
    public Activity getTopActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    /** Finishes every live activity whose class has this name. */
    public void finishActivity(String className) {
        // Matches are copied out first, so finish() runs without holding the list lock.
        List<Activity> targets = new ArrayList<>();
        synchronized (activities) {
            for (Activity activity : activities) {
                if (activity.getClass().getName().equals(className)) targets.add(activity);
            }
        }
        for (Activity activity : targets) {
            if (!activity.isFinishing()) activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (activities) {
            // Only an activity already in the list is moved, so one created before init stays
            // untracked even after it resumes.
            if (activities.remove(activity)) activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
