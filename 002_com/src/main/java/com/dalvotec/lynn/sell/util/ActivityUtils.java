package com.dalvotec.lynn.sell.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

/**
 * getRunningTasks limits what it reports on newer Android versions, so the top-activity checks may
 * see only this app's own tasks.
 */
public final class ActivityUtils {
     private static String getTopActivityClassName(Context context) {
          ActivityManager manager;
          try {
               manager = (ActivityManager)context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
               // Throws IndexOutOfBounds on an empty task list; only SecurityException is caught,
               // and that case returns null.
               return manager.getRunningTasks(1).get(0).topActivity.getClassName();
          }catch (SecurityException e){
               e.printStackTrace();
          }
          return null;
     }

     private static boolean isTopActivity(Context context, String className) {
          // Returns false on a null context, an empty class name or an empty task list instead of
          // throwing.
          if (context != null && !TextUtils.isEmpty(className)){
               ActivityManager manager = (ActivityManager)context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
               List<ActivityManager.RunningTaskInfo> runningTaskInfoList = manager.getRunningTasks(1);
               return runningTaskInfoList != null && runningTaskInfoList.size() > 0 && className.equals(runningTaskInfoList.get(0).topActivity.getClassName());
          }else {
               return false;
          }
     }

     /**
      * Unlike isTopActivity, this has no null or empty-list guard.
      */
     private static boolean isTopActivityClass(Class activityClass, Context context) {
          ActivityManager manager = (ActivityManager)context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
          return manager.getRunningTasks(1).get(0).topActivity.getClassName().equals(activityClass.getName());
     }

     /**
      * Without FLAG_ACTIVITY_NEW_TASK this fails when the context is not an Activity.
      */
     private static void startActivityByClass(Context context, Class activityClass) {
          Intent intent = new Intent();
          intent.setClass(context,activityClass);
          context.startActivity(intent);
     }

     /**
      * NEW_TASK allows launching from a non-Activity context; any failure, such as a missing
      * component, is logged and swallowed.
      */
     public static void launchApp(Context context, String packageName, String className) {
          try {
               Intent intent = new Intent(Intent.ACTION_MAIN);
               intent.addCategory(Intent.CATEGORY_LAUNCHER);
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               ComponentName cn = new ComponentName(packageName, className);
               intent.setComponent(cn);
               context.startActivity(intent);
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

}
