package com.wellebex.common.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the app's open activities in the order they were created (each activity adds itself when
 * created and removes itself when destroyed). The top of the stack is the current activity; the
 * bottom one is the main screen.
 */
public class HsActivityManager {

    private static final HsActivityManager INSTANCE = new HsActivityManager();

    private final Stack<Activity> activityStack = new Stack<>();

    public static HsActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.push(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /** The most recently opened activity that is still open, null when none is. */
    public synchronized Activity getCurrentActivity() {
        return activityStack.isEmpty() ? null : activityStack.peek();
    }

    /** The open activities, oldest first. */
    public synchronized Stack<Activity> getActivityStack() {
        return activityStack;
    }

    /** Finishes the current activity. */
    public synchronized void finishCurrentActivity() {
        if (!activityStack.isEmpty()) {
            finish(activityStack.pop());
        }
    }

    /** Finishes the open activities of the named class. */
    public synchronized void finishActivity(String className) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().getName().equals(className)) {
                activityStack.remove(i);
                finish(activity);
            }
        }
    }

    /** Finishes every open activity. */
    public synchronized void finishAllActivities() {
        while (!activityStack.isEmpty()) {
            finish(activityStack.pop());
        }
    }

    /** Finishes every activity opened on top of the main screen. */
    public synchronized void backToMainActivity() {
        while (activityStack.size() > 1) {
            finish(activityStack.pop());
        }
    }

    private static void finish(Activity activity) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
