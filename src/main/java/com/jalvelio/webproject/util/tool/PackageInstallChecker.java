/*
 * Reports whether a package is installed by asking PackageManager for its info. The lookup throws
 * for an unknown package, and that is caught and reported as false.
 */
package com.jalvelio.webproject.util.tool;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class PackageInstallChecker {
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if(info != null) {
                return true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
