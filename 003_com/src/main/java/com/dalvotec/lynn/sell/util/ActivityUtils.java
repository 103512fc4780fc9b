/*
 * Asks ActivityManager.getRunningTasks(1) for the newest task's top activity, and starts
 * activities either by class or by package and class name. Each of the three top-activity helpers
 * runs its own query and either returns or compares the top activity's fully qualified class name.
 * launchApp is the only public method: it builds a launcher intent aimed at an explicit component
 * and catches any failure from starting it.
 */
package com.dalvotec.lynn.sell.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

public final class ActivityUtils {

    /**
     * Returns the top activity's class name. The only exception caught here is SecurityException,
     * and in that case the method returns null.
     */
    private static String getTopActivityName(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);

            return runningTaskInfos.get(0).topActivity.getClassName();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断已知的Activity是否处在前台
     *
     * @param context    主Activity
     * @param activityName Activity类名
     * @return 处在前台为true, 不处在前台为false
     */
    private static boolean isActivityOnTop(Context context, String activityName) {
        // A null context or a null or empty name makes the method return false without querying
        // the system.
        if (context != null && !TextUtils.isEmpty(activityName)) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                    .getRunningTasks(1);

            // An empty or null task list also gives false, so only a matching class name returns
            // true.
            if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                if (activityName.equals(runningTaskInfos.get(0).topActivity.getClassName())) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * 检查指定类名的Activity是否处在前台
     *
     * @param cls     指定类
     * @param context 主Activity
     * @return 是否栈顶
     */
    private static boolean isTopActivityOf(Class cls, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The comparison uses cls.getName(), the fully qualified name, so a simple name such as
        // "MainActivity" never matches.
        String topActivityClassName = manager.getRunningTasks(1)
                .get(0).topActivity.getClassName();
        return topActivityClassName.equals(cls.getName());
    }

    /**
     * 启动Activity
     *
     * @param context 主Activity
     * @param cls       指定类
     */
    private static void startActivityByClass(Context context, Class cls) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        context.startActivity(intent);
    }

    /**
     * 唤起应用
     * @param context 主Activity
     * @param pkgName 包名
     * @param activityName Activity类名
     */
    public static void launchApp(Context context, String pkgName, String activityName) {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity,
        // such as a Service or an application context.
        try {
            Intent intent2 = new Intent(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName(pkgName, activityName);
            intent2.setComponent(cn);
            context.startActivity(intent2);
        } catch (Exception e) {
            // Any failure, such as no activity matching the component, is printed and swallowed,
            // so the caller cannot tell whether the launch happened.
            e.printStackTrace();
        }
    }
}
