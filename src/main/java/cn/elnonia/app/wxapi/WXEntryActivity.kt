/*
 * Receives WeChat SDK callbacks. Each incoming intent, whether at creation or through onNewIntent,
 * goes to handleIntent, which calls back onReq or onResp on this activity. onResp turns most
 * results into a login broadcast limited to this app's package. The broadcast always carries
 * errCode, and carries the code and state only after a successful auth. A mini-program launch
 * result only closes the screen. The activity finishes after every response, and also when
 * handleIntent throws.
 */
package cn.elnonia.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.tencent.mars.xlog.Log
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, "", false)
        try {
            val result = wxApi?.handleIntent(intent, this)
            Log.i(TAG, "onCreate handleIntent=$result")
        } catch (e: Exception) {
            Log.e(TAG, "handleIntent failed exception=${e.javaClass.simpleName}")
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newest intent rather than the one that first
        // started the activity.
        setIntent(intent)
        try {
            val result = wxApi?.handleIntent(intent, this)
            Log.i(TAG, "onNewIntent handleIntent=$result")
        } catch (e: Exception) {
            Log.e(TAG, "handleIntent failed exception=${e.javaClass.simpleName}")
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        Log.d(TAG, "onReq: ${req?.type}")
    }

    override fun onResp(resp: BaseResp?) {
        Log.i(TAG, "onResp: type=${resp?.type} errCode=${resp?.errCode}")

        // Mini-program results stop here with no broadcast, so login receivers never see them.
        if (resp is WXLaunchMiniProgram.Resp) {
            Log.i(TAG, "miniProgram callback errCode=${resp.errCode}")
            finish()
            return
        }

        // 处理微信登录回调
        if (resp != null && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // An ERR_OK response that is not a SendAuth.Resp sends nothing and just falls through
            // to finish.
            if (resp is SendAuth.Resp) {
                val code = resp.code
                val state = resp.state
                Log.i(TAG, "微信登录成功")

                val intent = Intent(ACTION_WECHAT_LOGIN_RESULT)
                // setPackage limits delivery to receivers inside this app.
                intent.setPackage(packageName)
                intent.putExtra(EXTRA_CODE, code)
                intent.putExtra(EXTRA_STATE, state)
                intent.putExtra(EXTRA_ERROR_CODE, resp.errCode)
                sendBroadcast(intent)
            }
        } else if (resp != null && resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            Log.d(TAG, "用户取消微信授权")
            val intent = Intent(ACTION_WECHAT_LOGIN_RESULT)
            intent.setPackage(packageName)
            intent.putExtra(EXTRA_ERROR_CODE, resp.errCode)
            sendBroadcast(intent)
        } else if (resp != null && resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            Log.d(TAG, "用户拒绝微信授权")
            val intent = Intent(ACTION_WECHAT_LOGIN_RESULT)
            intent.setPackage(packageName)
            intent.putExtra(EXTRA_ERROR_CODE, resp.errCode)
            sendBroadcast(intent)
        } else {
            Log.e(TAG, "${resp?.errCode}")
            val intent = Intent(ACTION_WECHAT_LOGIN_RESULT)
            intent.setPackage(packageName)
            // A null response is reported with errCode -1.
            intent.putExtra(EXTRA_ERROR_CODE, resp?.errCode ?: -1)
            sendBroadcast(intent)
        }
        // Every branch reaches this line except the mini-program one, which returns after
        // finishing on its own.
        finish()
    }

    companion object {
        private const val TAG = "WXEntryActivity"
        const val ACTION_WECHAT_LOGIN_RESULT = "cn.elnonia.app.WECHAT_LOGIN_RESULT"
        const val EXTRA_CODE = "code"
        const val EXTRA_STATE = "state"
        const val EXTRA_ERROR_CODE = "errCode"
    }
}
