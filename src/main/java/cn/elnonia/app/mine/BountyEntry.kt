/*
 * Opens the bounty web address with ACTION_VIEW, adding FLAG_ACTIVITY_NEW_TASK so that a
 * non-Activity context can start it. Each outcome is logged with the policy's channel. A missing
 * browser or any other exception shows a toast instead of crashing.
 */
package cn.elnonia.app.mine

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log

object BountyEntry {
    private const val TAG = "BountyEntry"

    fun open(context: Context) {
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(BountyWebEntryPolicy.URL)
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            Log.i(TAG, "channel=${BountyEntryPolicy.CHANNEL} stage=web_entry_opened")
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "channel=${BountyEntryPolicy.CHANNEL} rejected=browser_not_available")
            ToastUtils.showShort("请先安装或启用浏览器")
        } catch (error: Exception) {
            Log.e(
                TAG,
                "channel=${BountyEntryPolicy.CHANNEL} exception=${error.javaClass.simpleName}"
            )
            ToastUtils.showShort("免费领云机入口打开失败，请稍后再试")
        }
    }
}
