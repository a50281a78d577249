/*
 * Robolectric tests of the app's start-up and its screens. Each test builds the real application
 * or an activity and checks one effect it can see: a named background thread, the channel Umeng
 * reports, the plug-ins in the engine's registry, an activity result reaching the web view
 * plug-in's log, a content URI readable through the FileProvider, and the output of the
 * file-handle sampler. Engine calls go through the call helper, which idles the main looper before
 * it returns, so each answer can be read straight after the call.
 */
package com.melvenor.dd.app

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import com.melvenor.dd.app.performance.PerformanceChecker
import com.melvenor.dd.common_package.CommonPackagePlugin
import com.melvenor.dd.hs_pay.HsPayPlugin
import com.umeng.commonsdk.utils.UMUtils
import io.flutter.plugins.webviewflutter.WebViewFlutterPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess
import java.io.File

/** The start: Android creates DDApplication, then the launcher screen opens. */
@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun applicationStartsFileCheckAndUmeng() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is DDApplication)
        // The file-handle check runs on a thread by this name, so finding the thread shows that
        // the application's start launched the check.
        assertTrue(Thread.getAllStackTraces().keys.any { it.name == "PerformanceChecker_CheckFD_Thread" })
        // The test APK carries no Walle channel.
        assertEquals("common", UMUtils.getChannel(app))
    }

    @Test
    fun mainScreenRegistersPluginsAndHandsOnResults() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // flutterEngine is set in onCreate, and setup() has run onCreate, so the !! holds here.
        val plugins = activity.flutterEngine!!.plugins
        // The registry keys each plug-in by its exact class, so get returns the instance that
        // GeneratedPluginRegistrant added.
        assertNotNull(plugins.get(HsPayPlugin::class.java))
        assertNotNull(plugins.get(CommonPackagePlugin::class.java))
        assertNotNull(plugins.get(WebViewFlutterPlugin::class.java))
        // HsPayPlugin has the activity: isWXAppInstalled answers instead of error "-1".
        assertEquals(false, activity.flutterEngine!!.call(HS_PAY, "isWXAppInstalled").value)

        val request = Intent("pick")
        activity.startActivityForResult(request, 7)
        // The result answers request code 7, and the check below passes only if MainActivity hands
        // it on to the web view plug-in, whose log line contains "requestCode:7".
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
        assertTrue(ShadowLog.getLogsForTag("WebViewFlutterPlugin").any { "requestCode:7" in it.msg })
    }

    @Test
    fun designScreenOpens() {
        // This is the design module's MainActivity, a different class with the same simple name,
        // so it is written out in full.
        val activity = Robolectric.buildActivity(com.melvenor.dd.design.MainActivity::class.java).setup().get()
        assertNotNull(activity.flutterEngine)
    }

    @Test
    fun providerServesAppFiles() {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.filesDir, "x.txt").apply { writeText("dd") }
        // The authority has to name the app's declared provider, and the file lies in filesDir;
        // FileProvider throws IllegalArgumentException for a file outside its configured paths.
        val uri = FileProvider.getUriForFile(app, "com.melvenor.dd.app.fileprovider", file)
        assertEquals("content", uri.scheme)
        assertEquals("dd", app.contentResolver.openInputStream(uri)!!.reader().readText())
    }

    @Test
    fun fileHandleCheckSamplesEvery15sUntilStopped() {
        val checker = PerformanceChecker.instance
        // Stops the check that the application's start began, so the sampling below starts fresh.
        checker.stopCheckFD()
        // The process id that the checker reads then belongs to the running JVM.
        ShadowProcess.setPid(ProcessHandle.current().pid().toInt())
        checker.startCheckFD()
        // Sixteen seconds cover one 15-second sampling period, with a second to spare.
        Thread.sleep(16_000)
        // The backreference makes diffCount equal currentFDCount, which holds only while
        // oldFDCount is 0, as in "currentFDCount:120, oldFDCount:0, diffCount:120"; fdInfo is also
        // the failure message.
        assertTrue(checker.fdInfo, Regex("currentFDCount:(\\d+), oldFDCount:0, diffCount:\\1").matches(checker.fdInfo))
        checker.stopCheckFD()
        // Gives the thread time to end after the stop.
        Thread.sleep(500)
        assertFalse(Thread.getAllStackTraces().keys.any { it.name == "PerformanceChecker_CheckFD_Thread" })
    }
}
