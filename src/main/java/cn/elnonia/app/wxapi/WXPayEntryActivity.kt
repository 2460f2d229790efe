/*
 * Receives WeChat payment results. onCreate passes the launching intent to handleIntent, which
 * calls back onResp. onResp publishes a WX_PAY_FINISH event on GlobalEventBus carrying errCode and
 * errStr, then closes the activity.
 */
package cn.elnonia.app.wxapi

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.GsonUtils
import com.tencent.mars.xlog.Log
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    companion object {
        const val TAG = "WXPayEntryActivity"
    }

    private var api: IWXAPI? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate")
        api = WXAPIFactory.createWXAPI(this, "", false)
        api?.handleIntent(intent, this)
    }

    /**
     * Requests are only logged as JSON and get no other handling.
     */
    override fun onReq(baseReq: BaseReq?) {
        Log.d(TAG, "baseReq" + GsonUtils.toJson(baseReq) + "]")
    }

    override fun onResp(baseResp: BaseResp) {
        Log.d(TAG, " baseResp  " + GsonUtils.toJson(baseResp))
        // Posted for every response, success or failure; subscribers read the outcome under
        // WX_PAY_CODE_KEY and WX_PAY_MESSAGE_KEY.
        val eventMessage = EventMessage("WX_PAY_FINISH")
        eventMessage.putExtra("WX_PAY_CODE_KEY", baseResp.errCode)
        eventMessage.putExtra("WX_PAY_MESSAGE_KEY", baseResp.errStr)
        GlobalEventBus.getInstance().publisher.post(eventMessage)
        finish()
    }
}
