/*
 * Makes the package manager report WeChat as installed, signed with the certificate that the SDK
 * compares against, then sends a WeChat pay through the hs_pay channel and opens the app's entry
 * activities with intents shaped the way WeChat hands back its answers. The pay call's answer
 * stays pending until WXPayEntryActivity receives the PayResp, so the tests check both that the
 * entry page finishes and that the pending Answers then holds one JSON result. A login answer goes
 * to WXEntryActivity in the same way, and an entry activity opened with an empty intent stays
 * open.
 */
package com.melvenor.dd.app.wxapi

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import com.melvenor.dd.app.Answers
import com.melvenor.dd.app.HS_PAY
import com.melvenor.dd.app.MainActivity
import com.melvenor.dd.app.call
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** WeChat is present, and its answers come back to the two entry screens. */
@RunWith(RobolectricTestRunner::class)
class WeChatAnswersTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so every activity that a test builds sees WeChat as installed.
     */
    @Before
    fun installWeChat() {
        // WeChat's certificate, as the SDK holds it.
        val certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        @Suppress("DEPRECATION")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            // The SDK's install check compares the package's signatures with the certificate read
            // above.
            signatures = arrayOf(Signature(certificate))
            // Where WeChat's manifest names its pay entry, which the SDK sends the PayReq to.
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply {
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity")
                }
            }
        })
    }

    /** The intent with which WeChat hands an answer to the app, checked as the SDK checks it. */
    private fun fromWeChat(resp: BaseResp) = Intent().apply {
        // The app id here is "wx1", the same id that init and the pay call use.
        val content = "weixin://sendresp?appid=wx1"
        // The response writes its own fields, such as errCode and type, into the extras through
        // toBundle.
        putExtras(Bundle().also(resp::toBundle))
        putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        putExtra("_mmessage_content", content)
        putExtra("_mmessage_sdkVersion", 1)
        putExtra("_mmessage_appPackage", "com.tencent.mm")
        putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, "com.tencent.mm"))
        // The command type tells the SDK which response class to rebuild from the extras, such as
        // a PayResp or a SendAuth.Resp.
        putExtra("_wxapi_command_type", resp.type)
    }

    /**
     * Returns the pay call's Answers and the opened pay entry page; errCode is used both for the
     * PayResp and in the payKey, so ERR_OK (0) gives "k0".
     */
    private fun payThenAnswer(errCode: Int): Pair<Answers, Activity> {
        val engine = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!
        engine.call(HS_PAY, "init", mapOf("wxPayAppId" to "wx1"))
        val answers = engine.call(HS_PAY, "pay", mapOf("data" to """{"payKey":"k$errCode","type":1,"appId":"wx1","partnerId":"p",
            "prepayId":"wx2","packageStr":"Sign=WXPay","nonceStr":"n","timestamp":"1","sign":"s"}"""))
        // Nothing comes back yet, because the pay answers only once WeChat's reply arrives.
        assertTrue(answers.all.isEmpty())
        // The PayReq goes to WeChat.
        assertEquals("com.tencent.mm", shadowOf(app).nextStartedActivity.component!!.packageName)
        // Starts the pay entry page with WeChat's reply intent, the way WeChat itself would start
        // it.
        val page = Robolectric.buildActivity(WXPayEntryActivity::class.java,
            fromWeChat(PayResp().also { it.errCode = errCode })).setup().get()
        // Delivers the answer that the entry page posted for the Dart side before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle()
        return answers to page
    }

    @Test
    fun payAnswerFinishesThePageAndAnswersDart() {
        val (answers, page) = payThenAnswer(BaseResp.ErrCode.ERR_OK)
        // The page closes itself once it has handled the reply.
        assertTrue(page.isFinishing)
        val answer = JSONObject(answers.all.single() as String)
        assertEquals("k0", answer.getString("payKey"))
        assertTrue(answer.getBoolean("isSuccess"))

        val (cancelled, _) = payThenAnswer(BaseResp.ErrCode.ERR_USER_CANCEL)
        // A cancelled pay is reported through isCancel.
        assertTrue(JSONObject(cancelled.all.single() as String).getBoolean("isCancel"))

        // An intent without WeChat's extras is not handled, so the page stays open.
        assertFalse(Robolectric.buildActivity(WXPayEntryActivity::class.java, Intent()).setup().get().isFinishing)
    }

    @Test
    fun loginOrShareAnswerFinishesItsPage() {
        val resp = SendAuth.Resp().apply { code = "c" }
        // SendAuth.Resp reports COMMAND_SENDAUTH as its type, and fromWeChat passes that on as the
        // command type.
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, resp.type)
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, fromWeChat(resp)).setup().get().isFinishing)
        // An empty intent leaves the login entry page open as well.
        assertFalse(Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).setup().get().isFinishing)
    }
}
