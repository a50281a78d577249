/*
 * A singleton that tracks how many file descriptors this process holds. startCheckFD runs a
 * background loop that counts the entries in /proc/<pid>/fd every 15 seconds, stores the count and
 * the change in fdInfo, and logs it. stopCheckFD shuts the pool down and sets it to null, and the
 * loop treats that null as its signal to exit. The loop and listFd share currentFDCount and
 * fdInfo, which are volatile so other threads read current values.
 */
package com.melvenor.dd.app.performance

import android.util.Log
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PerformanceChecker private constructor() {

    companion object {
        /**
         * Created on first access; the synchronized lazy gives concurrent first callers the same
         * instance.
         */
        val instance: PerformanceChecker by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PerformanceChecker()
        }
    }

    /**
     * Null means no watcher is running; the loop polls this field to decide whether to continue.
     */
    private var checkFDThreadPool: ExecutorService? = null
    var isCanCheckFD = false
    @Volatile
    private var currentFDCount:Int = 0
    @Volatile
    var fdInfo:String = ""

    fun doStrictMode() {
    }

    fun startCheckFD() {
        try {
            // The lock stops two concurrent callers from each creating a pool. Each call still
            // submits one more loop task, and with a single thread a later task waits until the
            // earlier loop ends.
            synchronized(this@PerformanceChecker) {
                if (checkFDThreadPool == null) {
                    checkFDThreadPool = Executors.newFixedThreadPool(1) {
                        val t = Thread(it)
                        t.name = "PerformanceChecker_CheckFD_Thread"
                        t.priority = Thread.NORM_PRIORITY
                        t
                    }
                }
                Log.i(
                    "YES_FD",
                    "startCheckFD start"
                )
                checkFDThreadPool?.execute {
                    // The loop sleeps first and then re-checks the field, so a stop during the
                    // wait ends it without one more sample. shutdownNow interrupts the sleep,
                    // which lands in the catch and breaks.
                    while (checkFDThreadPool != null) {
                        try {
                            Thread.sleep(15 * 1000);
                        } catch (e: Throwable) {
                            Log.e("YES_FD", "startCheckFD() Thread.sleep error:${e}")
                            break
                        }

                        if (checkFDThreadPool == null)
                            break


                        listFd()
                    }
                }

            }
        } catch (throwable: Throwable) {
            Log.e("YES_FD", "startCheckFD() error:${throwable}")
        }
    }


    fun stopCheckFD() {
        try {
            checkFDThreadPool?.shutdownNow()
            checkFDThreadPool = null;
        } catch (e: Throwable) {
            Log.e("YES_FD", "stopCheckFD() error:${e}")
        }
    }

    private fun listFd() {
        try {
            // listFiles returns null when the directory cannot be read, and then nothing is
            // updated.
            val fd = File("/proc/" + android.os.Process.myPid() + "/fd").listFiles()
            if (fd != null) {
                //当前,增加,之前
                val diffCount = fd.size - currentFDCount
                val oldFDCount = currentFDCount
                currentFDCount = fd.size
                fdInfo = "currentFDCount:${currentFDCount}, oldFDCount:${oldFDCount}, diffCount:${diffCount}"
                Log.i("YES_FD", "fdInfo: ${fdInfo}")
            }
        } catch (e: Throwable) {
            Log.e("YES_FD", "listFd END error:${e}")
        }
    }


}
