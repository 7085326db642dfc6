/*
 * Keeps an app-wide record of live activities and of whether the app is visible, fed by activity
 * lifecycle callbacks once register has attached the single instance to the Application. Creation
 * pushes an activity onto a shared stack and destruction removes it, so the stack lists live
 * activities oldest first. The finish helpers also remove entries themselves. Start and resume
 * store the latest started and resumed activity, and stop and pause clear them only when that same
 * activity leaves. A count of started-but-not-stopped activities drives foreground changes, which
 * go to a callback, to registered listeners and to an RxBus ForegroundEvent.
 */
package com.allaren.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.allaren.base.util.Logger;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.app.BaseLifecycleCallbacks;
import com.allaren.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈管理类
 */
public final class ActivityStackManager extends BaseLifecycleCallbacks {

    /**
     * Created lazily by getInstance with a check, a class lock and a second check, so only the
     * first caller builds it.
     */
    @SuppressLint("StaticFieldLeak")
    private static ActivityStackManager instance;
    /**
     * Bottom is the earliest created live activity and top the latest.
     */
    private static Stack<Activity> activityStack;
    @SuppressLint("StaticFieldLeak")
    private static Activity resumedActivity;
    @SuppressLint("StaticFieldLeak")
    private static Activity startedActivity;

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            synchronized (ActivityStackManager.class) {
                if (instance == null) {
                    instance = new ActivityStackManager();
                }
            }
        }
        return instance;
    }

    private ActivityStackManager() {
        activityStack = new Stack<Activity>();
    }

    /**
     * Appends even if the activity is already present, and Stack.remove later drops only the first
     * match.
     */
    public void push(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 注册
     */
    public synchronized void register(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Number of activities started and not yet stopped; greater than zero means foreground.
     */
    private static int foregroundCount;
    private List<ForegroundListener> foregroundListeners = new ArrayList<>();
    private ForegroundListener foregroundCallback;

    /**
     * 添加前后台监听
     */
    public void addForegroundListener(ForegroundListener listener) {
        foregroundListeners.add(listener);
    }

    /**
     * 结束除指定类外的所有Activity
     */
    public void finishAllExcept(Class... classes) {
        if (classes != null) {
            // Walks from the top down, so removing the element at i never shifts the lower indexes
            // still to visit.
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                Activity activity = activityStack.get(i);
                if (activity != null) {
                    boolean keep = false;
                    for (Class cls : classes) {
                        if (cls == activity.getClass()) {
                            keep = true;
                            break;
                        }
                    }
                    if (!keep) {
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                        activityStack.remove(activity);
                    }
                }
            }
        }
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 移除前后台监听
     */
    public void removeForegroundListener(ForegroundListener listener) {
        foregroundListeners.remove(listener);
    }

    /**
     * 当前应用是否处于前台
     */
    public boolean isForeground() {
        return foregroundCount > 0;
    }

    /**
     * Prefers the resumed activity, then falls back to the last started one; it is null when
     * neither is set.
     */
    public Activity getCurrentActivity() {
        if (resumedActivity == null) {
            return getStartedActivity();
        }
        return resumedActivity;
    }

    public void pop(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    public Activity getStartedActivity() {
        return startedActivity;
    }

    /**
     * The callback runs first, then listeners in the order they were added, then the bus event. A
     * listener must not add or remove listeners during this loop, because the ArrayList iterator
     * would throw ConcurrentModificationException.
     */
    protected void notifyForegroundChanged() {
        if (foregroundCallback != null) {
            foregroundCallback.onForegroundChanged(foregroundCount > 0);
        }
        for (ForegroundListener listener : foregroundListeners) {
            listener.onForegroundChanged(foregroundCount > 0);
        }
        RxBus.getInstance().post(new ForegroundEvent(foregroundCount > 0));
    }

    /**
     * 获取栈顶Activity（堆栈中最后一个压入的）
     */
    @Nullable
    public Activity getTopActivity() {
        if (activityStack.size() == 0) {
            return null;
        }
        // This is the newest live activity, which is not always the resumed one.
        return activityStack.lastElement();
    }

    @Nullable
    public BaseActivity getTopBaseActivity() {
        if (activityStack.size() == 0) {
            return null;
        }
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity instanceof BaseActivity) {
                return (BaseActivity) activity;
            }
        }
        return null;
    }

    /**
     * Second from the top, and null when fewer than two activities are live.
     */
    public Activity getPreviousActivity() {
        int size = activityStack.size();
        return size < 2 ? null : activityStack.elementAt(size - 2);
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        // Finishing does not destroy at once, so entries are cleared here, and later destroy
        // callbacks pop nothing.
        int length = activityStack.size();
        for (int i = 0; i < length; i++) {
            if (activityStack.get(i) != null) {
                Activity activity = activityStack.get(i);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
        activityStack.clear();
    }

    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        push(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        pop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        if (activity == resumedActivity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityStarted(activity);
        resumedActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        startedActivity = activity;
        // Switching from A to B starts B before A stops, so the count goes 1, 2, 1 and no change
        // is reported.
        foregroundCount++;
        //由后台切换到前台
        if (foregroundCount == 1) {
            Logger.log("==========软件进入前台");
            notifyForegroundChanged();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == startedActivity) {
            startedActivity = null;
        }
        foregroundCount--;
        // A stop without a matching start, such as one for an activity started before register,
        // would push the count below zero. The count is clamped to 0 and background is reported
        // again.
        if (foregroundCount <= 0) {
            foregroundCount = 0;
            Logger.log("==========软件进入后台");
            notifyForegroundChanged();
        }
    }

    public interface ForegroundListener {
        void onForegroundChanged(boolean foreground);
    }

}
