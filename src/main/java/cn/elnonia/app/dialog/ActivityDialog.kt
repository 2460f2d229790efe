/*
 * Builds an alert dialog from one ActivityResp, shown either as a text notice (popType "2") or as
 * an image (popType "1"). The notice form fills in the name, content and an optional link, and
 * writes the id_modifyTime pair to MMKV under "SHOW_NOTTICE". The image form loads popImgUrl with
 * Glide. A single click listener, shared by four views, routes each tap by view id: to a web page,
 * to an in-app screen chosen by targetPage and selectPage, or to dismiss.
 */
package cn.elnonia.app.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.elnonia.app.R
import cn.elnonia.app.cloudspace.CloudSpaceActivity
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.mine.MyBeansActivity
import cn.elnonia.app.service.vo.ActivityResp
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.galtator.pro.view.BaseAlertDialogKt
import com.galtator.utils.function.SafeClickListener
import com.britenia.ability.utils.ViewUtils

class ActivityDialog(context: Context, activityData: ActivityResp?) :
    BaseAlertDialogKt(context) {

    private val safeClick = object : SafeClickListener {

        override fun onSafeClick(v: View) {
            val id = v.id
            if (id == R.id.close_notice) {
                this@ActivityDialog.dismiss()
            } else if (id == R.id.url_content) {
                // The title falls back to an empty string. targetUrl is passed on as it is.
                val title = activityData?.targetUrlTitle.orEmpty()
                WebViewActivity.startWebViewActivity(context, title, activityData?.targetUrl)
                this@ActivityDialog.dismiss()
            } else if (id == R.id.close_activity) {
                this@ActivityDialog.dismiss()
            } else if (id == R.id.activity_img) {
                // The "2" and "4" branches do the same thing: report a click event with the whole
                // response serialized as JSON, then open targetUrl only if it is not blank. "3"
                // opens a screen for selectPage 1, 2 or 3. Any other value opens nothing.
                when (activityData?.targetPage) {
                    "2" -> {
                        Reporter.fire(REvent.ON_CLICK_DIALOG_ACTIVITY(GsonUtils.toJson(activityData)))
                        if (!activityData?.targetUrl.isNullOrBlank()) {
                            WebViewActivity.startWebViewActivity(
                                context, url = activityData?.targetUrl,
                            )
                        }
                    }

                    "3" -> {
                        when (activityData?.selectPage) {
                            1 -> MyBeansActivity.startMyBeansActivity(context)
                            2 -> CvmActivity.start(context)
                            3 -> CloudSpaceActivity.startCloudSpaceActivity(context)
                        }
                    }

                    "4" -> {
                        Reporter.fire(REvent.ON_CLICK_DIALOG_ACTIVITY(GsonUtils.toJson(activityData)))
                        if (!activityData?.targetUrl.isNullOrBlank()) {
                            WebViewActivity.startWebViewActivity(
                                context, url = activityData?.targetUrl,
                            )
                        }
                    }
                }
                // The dialog closes on every image tap, including when targetPage matched no
                // branch.
                this@ActivityDialog.dismiss()
            }
        }
    }

    init {
        setDialogContentView(R.layout.layout_activity_dialog)

        val activityImg = findViewById<ImageView>(R.id.activity_img)
        val closeActivity = findViewById<ImageView>(R.id.close_activity)
        val urlContent = findViewById<TextView>(R.id.url_content)
        val deductionNotice = findViewById<TextView>(R.id.deduction_notice)
        val content = findViewById<TextView>(R.id.content)
        val closeNotice = findViewById<ImageView>(R.id.close_notice)
        val noticeContainer = findViewById<ConstraintLayout>(R.id.notice_container)
        val operateContainer = findViewById<LinearLayout>(R.id.operate_container)

        // Null activityData makes isNotice false, so the operate container is shown. No image is
        // loaded because popType is not "1".
        val isNotice = activityData?.popType == "2"

        ViewUtils.setVisible(noticeContainer, isNotice)
        ViewUtils.setVisible(operateContainer, !isNotice)

        // For example, id 7 and modifyTime 1000 give "7_1000". Null data gives "null_null", but
        // the flag is only stored in the notice branch.
        val dialogNoticeFlag = "${activityData?.id}_${activityData?.modifyTime}"

        if (isNotice) {
            ViewUtils.setVisible(
                urlContent,
                !activityData?.targetUrl.isNullOrEmpty()
            )
            urlContent.text = activityData?.targetUrl
            deductionNotice.text = activityData?.name
            content.text = activityData?.popContent
            // Written each time a notice dialog is built, replacing the earlier value.
            VMOSMMKV.default().putString(
                "SHOW_NOTTICE",
                dialogNoticeFlag
            )
        } else if (activityData?.popType == "1") {
            Glide.with(activityImg.context)
                .load(activityData?.popImgUrl)
                .into(activityImg)
        }

        // All four listeners are attached whichever form is shown.
        urlContent.setOnClickListener(safeClick)
        activityImg.setOnClickListener(safeClick)
        closeNotice.setOnClickListener(safeClick)
        closeActivity.setOnClickListener(safeClick)
    }

    companion object {
        const val TAG = "ActivityDialog"
    }
}
