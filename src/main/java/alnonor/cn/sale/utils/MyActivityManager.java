/*
 * A process-wide singleton holding a stack of the screens that called pushOneActivity.
 * finishAllActivity pops them newest first and finishes each, leaving the stack empty.
 */
package alnonor.cn.sale.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the screens that registered themselves, so that they can all be closed at once.
 */
public class MyActivityManager {

    private static MyActivityManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    public static synchronized MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    public void pushOneActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void finishAllActivity() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            // Skips screens already closing. A screen pushed twice is finished at its first entry
            // and skipped at its second.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
