/*
 * Connects a page shown in the WebView to native screens, the toolbar and a few app values. Page
 * script calls each @JavascriptInterface method on a WebView background thread, not the main
 * thread. Navigation methods find the current top activity through ActivityUtils and start their
 * target screen from it. Methods that change views, show popups or close the screen post that work
 * to binding.root so it runs on the UI thread. downloadFile reports its result back by evaluating
 * a page-named callback in the same WebView.
 */
package cn.elnonia.app.webview

import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.cloudspace.BuyStorageActivity
import cn.elnonia.app.cloudspace.CloudSpaceActivity
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.databinding.ActivityWebViewBinding
import cn.elnonia.app.helper.AppScope
import cn.elnonia.app.helper.launchSafe
import cn.elnonia.app.home.RenewDeviceActivity
import cn.elnonia.app.home.RenewParameters
import cn.elnonia.app.mine.InviteFriendActivity
import cn.elnonia.app.mine.MyBeansActivity
import cn.elnonia.app.mine.UseCodeActivity
import cn.elnonia.app.mine.dialog.ShareImagePopup
import cn.elnonia.app.mine.dialog.SharePopup
import cn.elnonia.app.mine.dialog.ShareVo
import cn.elnonia.app.update.download.DownloadManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.isJsonObject
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.galtator.pro.view.util.ImageSaver
import com.galtator.user.UserManager
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * activity supplies the context for image saving and is the screen that finishWebView closes;
 * binding supplies the toolbar views and the WebView that scripts are evaluated in.
 */
class JSInterface(val activity: FragmentActivity, val binding: ActivityWebViewBinding) {

    private val TAG = "JSInterface"

    @JavascriptInterface
    fun toRedeemActivationCode(tab: String, activationCodes: Array<String>) {
        Log.d(TAG, "webView js call toRedeemActivationCode, tab: $tab, activationCodes: ${activationCodes.joinToString()}")
        // The screen is started from whatever activity is on top, which need not be the activity
        // field; when none is tracked, the call only logs and returns.
        val topActivity = ActivityUtils.getTopActivity()
        if (topActivity == null) {
            Log.e(TAG, "Top activity is null")
            return
        }
        // The array from the page is copied into a List, the form startUseCodeActivity takes.
        UseCodeActivity.startUseCodeActivity(topActivity, tab = tab, activationCodes = activationCodes.toList())
    }

    // 支持多类型参数
    @Throws(JSONException::class)
    @JavascriptInterface
    fun naviAnywhere(activityFullName: String, params: String?) {
        Log.d(TAG, "webView js call naviAnywhere, activityName: $activityFullName, params: $params")
        // The page names the target by its fully qualified class name; an unknown name is logged
        // and the method returns, so nothing is thrown back to the page.
        val clazz = try {
            Class.forName(activityFullName)
        } catch (e: ClassNotFoundException) {
            Log.e(TAG, "Activity not found: $activityFullName", e)
            return
        }
        val topActivity = ActivityUtils.getTopActivity()
        if (topActivity == null) {
            Log.e(TAG, "Top activity is null")
            return
        }
        // 使用intent跳转到activity
        val intent = Intent(topActivity, clazz)
        // When params is not a JSON object, the activity still starts, just without extras.
        if (params.isJsonObject()) {
            val jsonObject = try {
                JSONObject(params!!)
            } catch (e: JSONException) {
                Log.e(TAG, "Invalid JSON params: $params", e)
                return
            }
            // Each top-level key becomes one extra typed by how org.json parsed the value:
            // {"id":5,"vip":true,"name":"a"} gives Int id=5, Boolean vip=true and String name="a".
            // Numbers too large for Int arrive as Long, and fractions arrive as Double.
            jsonObject.keys().forEach { key ->
                val value = jsonObject[key]
                if (value == null) {
                    intent.putExtra(key, "")
                } else {
                    // Nested objects and arrays reach the else branch, and the thrown exception
                    // leaves before startActivity, so no screen opens for that call.
                    when (value) {
                        is Boolean -> intent.putExtra(key, value)
                        is Int -> intent.putExtra(key, value)
                        is Long -> intent.putExtra(key, value)
                        is Double -> intent.putExtra(key, value)
                        is String -> intent.putExtra(key, value)
                        else -> throw JSONException("Unsupported data type: $value")
                    }
                }
            }
        }
        topActivity.startActivity(intent)
    }

    @JavascriptInterface
    fun redirectCreate() {
        Log.d(TAG, "webView js call redirectCreate")
        val topActivity = ActivityUtils.getTopActivity()
        MainActivity.startMainActivityActivity(topActivity, 2)
    }

    @JavascriptInterface
    fun showCreateCVMDialog(goodId: String, configId: String?, goodTimeId: String?) {
        // goodId must parse as an Int: "abc" or "" shows the toast and stops. configId and
        // goodTimeId are looser, and a value that does not parse is passed on as null.
        val goodIdInt = goodId.toIntOrNull()
        if (goodIdInt == null) {
            ToastUtils.showShort(R.string.good_config_error)
            return
        }
        val configIdInt = configId?.toIntOrNull()
        val goodTimeIdInt = goodTimeId?.toIntOrNull()
        // This three-argument form sets chargeType to 1 only when goodId is 112, and to null
        // otherwise. The four-argument overload below takes chargeType from the page instead.
        val chargeTypeInt = if (goodIdInt == 112) 1 else null
        Log.d(TAG, "showCreateCVMDialog goodId:${goodId} configId:${configId} goodTimeId:${goodTimeId}")
        val topActivity = ActivityUtils.getTopActivity()
        CvmActivity.start(topActivity, goodIdInt, configIdInt, goodTimeIdInt, chargeType = chargeTypeInt)
    }

    /**
     * The page selects this overload by calling with four arguments; the checks on goodId,
     * configId and goodTimeId match the three-argument form.
     */
    @JavascriptInterface
    fun showCreateCVMDialog(goodId: String, configId: String?, goodTimeId: String?, chargeType: String?) {
        val goodIdInt = goodId.toIntOrNull()
        if (goodIdInt == null) {
            ToastUtils.showShort(R.string.good_config_error)
            return
        }
        val configIdInt = configId?.toIntOrNull()
        val goodTimeIdInt = goodTimeId?.toIntOrNull()
        // A chargeType that does not parse as an Int is passed on as null, with no toast.
        val chargeTypeInt = chargeType?.toIntOrNull()
        Log.e(TAG, "showCreateCVMDialog2 goodId:${goodId} configId:${configId} goodTimeId:${goodTimeId} chargeType:${chargeType}")
        val topActivity = ActivityUtils.getTopActivity()
        CvmActivity.start(topActivity, goodIdInt, configIdInt, goodTimeIdInt, chargeType = chargeTypeInt)
    }

    /**
     * 启动 RenewDeviceActivity
     * @param goodId 商品ID（必须是整数字符串）
     * @param renewConfigId 续费配置ID（可选）
     */
    @JavascriptInterface
    fun renewDevice(goodId: String?, renewConfigId: String?) {
        if (goodId.isNullOrBlank()) {
            ToastUtils.showShort(R.string.good_config_error)
            return
        }
        
        // Only the goods id and renew config id come from the page; the device-specific fields are
        // always null on this path.
        val parameters = RenewParameters(
            goodId = goodId.toIntOrNull(),
            configId = renewConfigId?.toIntOrNull(),
            equipmentId = null,
            padName = null,
            subCode = null
        )
        
        val topActivity = ActivityUtils.getTopActivity()
        RenewDeviceActivity.start(topActivity, parameters)
    }

    /**
     * This method and the three after it take no input; each logs and opens one fixed screen from
     * the top activity.
     */
    @JavascriptInterface
    fun naviMyBeans() {
        Log.d(TAG, "webView js call redirectMyBeans")
        val topActivity = ActivityUtils.getTopActivity()
        MyBeansActivity.startMyBeansActivity(topActivity)
    }

    @JavascriptInterface
    fun naviInviteFriends() {
        Log.d(TAG, "webView js call redirectInviteFriends")
        val topActivity = ActivityUtils.getTopActivity()
        InviteFriendActivity.startInviteFriendActivity(topActivity)
    }

    @JavascriptInterface
    fun naviCloudSpace() {
        Log.d(TAG, "webView js call redirectCloudSpace")
        val topActivity = ActivityUtils.getTopActivity()
        CloudSpaceActivity.startCloudSpaceActivity(topActivity)
    }

    @JavascriptInterface
    fun naviCloudSpaceBuy() {
        Log.d(TAG, "webView js call redirectCloudSpaceBuy")
        val topActivity = ActivityUtils.getTopActivity()
        BuyStorageActivity.startBuyStorageActivity(topActivity)
    }

    @JavascriptInterface
    fun getAppSignature(): String {
        // A bridge method hands the page only strings and primitives, so the SHA-256 signatures go as one comma-joined string.
        return AppUtils.getAppSignaturesSHA256().joinToString(",")
    }

    @JavascriptInterface
    fun setToolbar(title: String?, rightMenuText: String?, rightClickScript: String?) {
        // Each call resets the right menu before applying new values, so a later call without menu
        // text removes the earlier text and its click handler. For example, ("Orders", "Help",
        // "openHelp()") shows "Help", and tapping it runs openHelp() in the page.
        binding.root.post {
            binding.tvTitle.text = title
            binding.tvRight.gone()
            binding.tvRight.setOnClickListener(null)
            if (rightMenuText.isNullOrBlank()) return@post
            // 设置菜单文本
            binding.tvRight.visible()
            binding.tvRight.text = rightMenuText
            if (rightClickScript.isNullOrBlank()) return@post
            // 设置菜单点击事件，执行js脚本
            binding.tvRight.click {
                // The script's result is only logged; nothing goes back to the page that set the
                // menu.
                binding.webView.evaluateJavascript(rightClickScript) { result ->
                    Log.d(TAG, "evaluateJavascript: $rightClickScript, result=$result")
                }
            }
        }
    }

    @JavascriptInterface
    fun showSharePopup(shareVo: String?) {
        // The JSON is parsed into ShareVo with Gson inside the posted block, so parsing and popup
        // creation both happen on the UI thread, with the WebView root's context.
        binding.root.post {
            XPopup.Builder(binding.root.context)
                .asCustom(SharePopup(binding.root.context, GsonUtils.fromJson(shareVo, ShareVo::class.java)))
                .show()
        }
    }

    @JavascriptInterface
    fun showImageSharePopup(shareVo: String?) {
        // Same flow as showSharePopup, with ShareImagePopup built from the same ShareVo shape.
        binding.root.post {
            XPopup.Builder(binding.root.context)
                .asCustom(ShareImagePopup(binding.root.context, GsonUtils.fromJson(shareVo, ShareVo::class.java)))
                .show()
        }
    }

    @JavascriptInterface
    fun saveImage(imgUrl: String?) {
        android.util.Log.e(TAG, "saveImage: ")
        if (imgUrl.isNullOrBlank()) {
            ToastUtils.showShort("图片链接为空，无法保存，请联系客服")
            return
        }
        // Saving runs in a coroutine on AppScope through launchSafe, so the bridge call returns
        // before the image is fetched or stored.
        AppScope.launchSafe {
            ImageSaver.saveImageToGallery(context = activity.applicationContext, url = imgUrl, activity = activity)
        }
    }

    @JavascriptInterface
    fun finishWebView(refreshCvmData: Boolean? = false) {
        binding.root.post {
            // finish() only schedules the close, so the event below is still published during the
            // same main-thread task.
            activity.finish()
            if (refreshCvmData == true) {
                // Other parts of the app can listen for "createCvmSuccess" on the global bus to
                // reload their data.
                GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
            }
        }
    }

    // 提供一个方法，用于控制藏title
    @JavascriptInterface
    fun toggleToolbar(show: Boolean) {
        binding.root.post {
            // true makes the toolbar visible and false removes it from the layout (gone).
            binding.toolbar.visibleOrGone(show)
        }
    }

    @JavascriptInterface
    fun getAppVersionCode(): Int {
        return AppUtils.getAppVersionCode()
    }

    @JavascriptInterface
    fun getUserId(): String? {
        // Returns null when no current user info is held, and the page receives that null.
        return UserManager.getCurrentUserInfo()?.userId
    }

    @JavascriptInterface
    fun getAppToken(): String? {
        return UserManager.getCurrentUserInfo()?.token
    }

    @JavascriptInterface
    fun downloadFile(url: String, callback: String? = null) {
        AppScope.launchSafe {
            // The file name is the URL's last path segment: a path ending in /files/report.pdf
            // gives report.pdf, and a URL with no path segments gives noname.
            val task = DownloadManager.DownloadTask(url, Uri.parse(url).lastPathSegment ?: "noname")
            DownloadManager.startDownloadFile(task)
            DownloadManager.addDownloadListener(task, object : DownloadManager.DownloadListener {
                override fun onDownloadStatusChange(task: DownloadManager.DownloadTask) {
                    // 4: 下载成功, 5: 下载失败
                    if (task.status == 4) {
                        // callback holds the name of a page function. On success it is called as
                        // callback(true, "path"), with JSONObject.quote escaping the output path
                        // into a JS string literal. On failure it is called as callback(false),
                        // and any other status produces no call.
                        binding.webView.evaluateJavascript("$callback(true, ${JSONObject.quote(task.outputFile.toString())})") { str ->
                            Log.d(TAG, "downloadFile: success: $task, $str")
                        }
                    } else if (task.status == 5) {
                        binding.webView.evaluateJavascript("$callback(false)") { str ->
                            Log.d(TAG, "downloadFile: failed: $task, $str")
                        }
                    }
                }
            })
        }
    }

}
