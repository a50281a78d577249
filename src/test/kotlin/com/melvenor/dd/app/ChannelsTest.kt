/*
 * Sends the method calls of the Dart side on the common_package and hs_pay channels of an engine
 * made by launching MainActivity, and checks what the plug-ins answer. Pay calls carry a JSON
 * string under "data", whose type chooses WeChat (1) or Alipay (2); the answer to a pay is a JSON
 * string that carries back payKey and type with a state and an errMsg. Bad input and unknown
 * methods get "error -1" or notImplemented.
 */
package com.melvenor.dd.app

import android.os.Looper
import com.melvenor.dd.hs_pay.wxpay.WxPay
import io.flutter.embedding.engine.FlutterEngine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The calls that the Dart side makes on the two plug-in channels of the launched app. */
@RunWith(RobolectricTestRunner::class)
class ChannelsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and engine.
     */
    private val engine = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!

    /**
     * The payKey is "k" plus the type, so an answer shows which request it belongs to; type 2
     * gives "k2".
     */
    private fun pay(type: Int) = engine.call(HS_PAY, "pay", mapOf("data" to """{"payKey":"k$type","type":$type,"appId":"wx1"}"""))

    @Test
    fun platformVersion() {
        assertEquals("Android 15", engine.call("common_package", "getPlatformVersion").value)
        // An unknown method on a channel that has a handler gets notImplemented, not an error.
        assertEquals("notImplemented", engine.call("common_package", "getBatteryLevel").value)
    }

    @Test
    fun initSetsWeChatAppId() {
        // success(null) is recorded as one null, so the list shows exactly one answer and no
        // error.
        assertEquals(listOf(null), engine.call(HS_PAY, "init", mapOf("wxPayAppId" to "wx1")).all)
        // The id outlives the call in WxPay's shared state.
        assertEquals("wx1", WxPay.appId)
        // A blank id is refused with code -1.
        assertEquals(listOf("error -1"), engine.call(HS_PAY, "init", mapOf("wxPayAppId" to " ")).all)
    }

    @Test
    fun weChatPayWithoutWeChat() {
        // single() fails unless exactly one answer came; with no WeChat installed the state is
        // "-8888".
        val answer = JSONObject(pay(1).all.single() as String)
        assertEquals("k1", answer.getString("payKey"))
        assertEquals(1, answer.getInt("type"))
        assertEquals("-8888", answer.getString("state"))
        assertEquals("请先安装微信APP", answer.getString("errMsg"))
    }

    @Test
    fun aliPayMapsResultStatus() {
        // The answer arrives after the call returns, so the loop idles the main looper every 50 ms
        // until an answer is there or 30 s have passed.
        val answers = pay(2)
        val deadline = System.currentTimeMillis() + 30_000
        while (answers.all.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val answer = JSONObject(answers.all.single() as String)
        assertEquals("k2", answer.getString("payKey"))
        assertEquals(2, answer.getInt("type"))
        // State "5000" or "4000" picks the expected errMsg; any other state maps to null and fails
        // the check.
        assertEquals(mapOf("5000" to "重复支付", "4000" to "支付失败")[answer.getString("state")], answer.getString("errMsg"))
    }

    @Test
    fun errorPaths() {
        // Blank data, data that is not JSON and an unknown type 3 each get "error -1".
        for (data in listOf(" ", "not json", """{"payKey":"k3","type":3}""")) {
            assertEquals(listOf("error -1"), engine.call(HS_PAY, "pay", mapOf("data" to data)).all)
        }
        assertEquals(listOf("notImplemented"), engine.call(HS_PAY, "refund").all)
        // An engine that no activity has attached to.
        val headless = FlutterEngine(RuntimeEnvironment.getApplication())
        // With no activity attached, the plug-in answers "error -1" for both the WeChat check and
        // a pay.
        assertEquals(listOf("error -1"), headless.call(HS_PAY, "isWXAppInstalled").all)
        assertEquals(listOf("error -1"), headless.call(HS_PAY, "pay", mapOf("data" to """{"payKey":"k1","type":1}""")).all)
    }
}
