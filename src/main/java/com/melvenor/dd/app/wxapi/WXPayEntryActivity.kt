/*
 * Entry screen for WeChat Pay results. Both a fresh launch and a reused instance pass their
 * intent, along with this activity, to WxPay.handleIntent.
 */
package com.melvenor.dd.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.melvenor.dd.hs_pay.wxpay.WxPay

class WXPayEntryActivity: Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WxPay.handleIntent(intent,this)

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent);
        WxPay.handleIntent(intent,this);
    }

}
