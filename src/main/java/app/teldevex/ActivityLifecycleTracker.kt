/*
 * Counts started activities to spot when the app comes to the foreground, and reports a launch
 * event when the first activity starts in the main process. A save-state call from a
 * UnityPlayerActivity sets a flag that the next foreground start reads and clears, so that return
 * is not reported.
 */
package app.teldevex

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Process
import app.adsdk.core.util.StringUtil
import app.stats.StatsReporter

class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        activeActivityCount += 1

        // The count reaches 1 only when no other activity is started, so this runs once per
        // foreground entry.
        if (activeActivityCount == 1) {
            // 监听的是主进程的事件
            val packageName = activity.packageName

            var processName: String?
            try {
                val pid = Process.myPid()
                val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Finds this process by pid among running processes; no match or an exception
                // leaves the name null.
                processName = activityManager.runningAppProcesses
                    .firstOrNull { it.pid == pid }
                    ?.processName
            } catch (e: Exception) {
                processName = null
            }

            if (StringUtil.equals(processName, packageName, false)) {
                if (!unityActivityShown) {
                    StatsReporter.report("plinko_launch")
                }
                // Cleared whether or not the event fired, so the flag suppresses at most one
                // launch report.
                unityActivityShown = false
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Paired with the increment in onActivityStarted, so the count returns to 0 once every
        // activity is stopped.
        activeActivityCount -= 1
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        if (activity.localClassName.contains("UnityPlayerActivity")) {
            unityActivityShown = true
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    private var activeActivityCount = 0
    private var unityActivityShown = false
}
