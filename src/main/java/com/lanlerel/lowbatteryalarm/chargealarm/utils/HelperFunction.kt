/*
 * Checks through ActivityManager's list of running processes whether a process named after this
 * app's package is at foreground importance right now.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.utils

import android.app.ActivityManager
import android.content.Context

object HelperFunction {
    /**
     * True while this app's process is in the foreground.
     */
    fun isAppOnForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // orEmpty turns a null process list into an empty one, so the result is then false.
        return activityManager.runningAppProcesses.orEmpty().any {
            it.processName == context.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }
}
