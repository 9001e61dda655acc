/*
 * Root detection from two independent checks: whether the Superuser package file sits under
 * /system/app, or whether the which su command can be launched. isDeviceRooted returns true if
 * either check succeeds, and its Context parameter is not read.
 */
package com.welberix.bnixfree.Util;

import android.content.Context;

import java.io.File;

public class DeviceUtils{

    /**
     * Méthode qui détermine si un appareil est rooté
     * @return Boolean
     */
    public Boolean isDeviceRooted(Context context) {
        return isrooted1() || isrooted2();
    }

    private boolean isrooted1() {
        File file = new File("/system/app/Superuser.apk");
        if (file.exists()) {
            return true;
        }
        return false;
    }

    private static boolean canExecuteCommand(String command) {
        boolean executed = false;

        try {
            // Success here only means the process could be started; its output and exit status are
            // never read.
            Runtime.getRuntime().exec(command);
            executed = true;
        } catch (Exception e) {
        }

        return executed;
    }

    private boolean isrooted2() {
        return canExecuteCommand("/system/xbin/which su");
    }


}
