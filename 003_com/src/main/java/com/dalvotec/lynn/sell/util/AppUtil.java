/*
 * Checks whether a named package is installed by asking the package manager for its info and
 * treating NameNotFoundException as not installed.
 */
package com.dalvotec.lynn.sell.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppUtil {

    /**
     * Whether a package of this name is installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
