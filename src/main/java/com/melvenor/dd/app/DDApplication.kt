/*
 * Sets up the process at startup. attachBaseContext installs MultiDex before anything else runs.
 * onCreate runs the performance checker's strict-mode hook in every process. It starts the
 * file-descriptor watcher and the Umeng pre-initialisation only in the main process, whose name
 * equals the package name. getCurrentProcessName finds that name by matching this process's pid
 * against the running app processes.
 */
package com.melvenor.dd.app

import android.app.ActivityManager
import android.content.Context
import androidx.multidex.MultiDex
import com.baidu.mapapi.base.BmfMapApplication
import com.melvenor.dd.app.performance.PerformanceChecker
import com.meituan.android.walle.WalleChannelReader
import com.umeng.commonsdk.UMConfigure

class DDApplication: BmfMapApplication() {

    override fun attachBaseContext(base: Context) {

        super.attachBaseContext(base)
        // MultiDex must be installed here, before onCreate, so later startup code can load classes
        // kept in secondary dex files.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        PerformanceChecker.instance.doStrictMode()
        // Other processes of the app, whose names differ from the package name, skip this block
        // and never start the watcher or analytics.
        if (getCurrentProcessName() == applicationContext.packageName) {
            //开启读写文件句柄检测
            PerformanceChecker.instance.startCheckFD()

            //友盟预初始化
            try {
                // Walle reads the channel written into the APK; when there is none, the null falls
                // back to "common".
                val channel = WalleChannelReader.getChannel(applicationContext)
                UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", channel ?: "common")
                UMConfigure.setLogEnabled(false)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private fun getCurrentProcessName(): String {
        try {
            val pid = android.os.Process.myPid()
            val mActivityManager =
                applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            var processName = ""
            // If no entry matches the pid, or the list cannot be read, the name stays or returns
            // empty, so the main-process check fails.
            for (appProcess in mActivityManager.runningAppProcesses) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName
                }
            }
            return processName
        } catch (e: Throwable) {
            e.printStackTrace()
            return ""
        }
    }


}
