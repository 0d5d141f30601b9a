/*
 * Tracks live activities in one shared list so callers can fetch the newest. init records the
 * calling activity and registers the singleton for lifecycle callbacks; after that each created
 * activity is appended, each destroyed one removed, and getTopActivity reads the list's tail.
 */
package com.wa.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Activity 生命周期工具类
 */
public class WActivityLifecycleUtil implements Application.ActivityLifecycleCallbacks {

    private static WActivityLifecycleUtil instance;
    private final ArrayList<Activity> mActivityList = new ArrayList<>();

    private WActivityLifecycleUtil() {
    }

    /**
     * Lazily builds the one shared instance, checking again inside the lock so racing threads
     * create only one.
     */
    public static WActivityLifecycleUtil getInstance() {
        if (instance == null) {
            synchronized (WActivityLifecycleUtil.class) {
                if (instance == null) {
                    instance = new WActivityLifecycleUtil();
                }
            }
        }

        return instance;
    }

    public void init(Activity activity) {
        // Recorded by hand, since callbacks are only registered on the next line.
        mActivityList.add(activity);
        LogUtil.v("WA_INTERFACE_3.21.1", "Activity Init：" + activity + " , current size:" + mActivityList.size());
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        mActivityList.add(activity);
        LogUtil.v("WA_INTERFACE_3.21.1", "Activity 创建：" + activity + " , current size:" + mActivityList.size());
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // ArrayList.remove drops only the first matching entry; an untracked activity leaves the
        // list unchanged.
        mActivityList.remove(activity);
        LogUtil.v("WA_INTERFACE_3.21.1", "Activity 销毁：" + activity + " , current size:" + mActivityList.size());
    }

    public Activity getTopActivity() {
        int size = mActivityList.size();

        // The last appended activity counts as top; with nothing tracked this returns null.
        return size <= 0 ? null : mActivityList.get(size - 1);
    }

}
