/*
 * Shows a short prompt as its own activity. onCreate reads a pool key from the intent, takes the
 * BasePromptDialog.Config for it out of ObjectCachePool with poll, and fills the icon, message and
 * optional secondary message of base_dialog_prompt. A missing or empty key finishes the activity
 * at once. The caller must put the config into the pool under that key before starting. Unless
 * NEED_DELAY is false, finish() is posted after SHOW_DURATION, and tapping the icon also closes
 * it.
 */
package com.britenia.baseview

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.elnonia.app.R
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.androidktx.core.click
import com.galtator.utils.dp
import com.britenia.ability.utils.StatusBarUtil
import com.britenia.ability.utils.pool.ObjectCachePool

class DialogActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra holding the ObjectCachePool key of the config; a null or empty value makes
         * onCreate finish without a layout.
         */
        const val CONFIG_KEY = "dialogActivityConfigKey"
        /**
         * Boolean intent extra read with default true, so the auto-close timer runs unless a
         * caller passes false explicitly.
         */
        const val NEED_DELAY = "need_Delay"
    }


    private var SHOW_DURATION = 2500L // 默认 2.5 秒后关闭


    override fun onCreate(savedInstanceState: Bundle?) {
        val window = window!!
        StatusBarUtil.setStatusBarStyle(window, true)
        super.onCreate(savedInstanceState)
        // If the pool holds nothing for the key, config is null and the layout is still shown,
        // with a null icon and null text.
        intent.getStringExtra(CONFIG_KEY).takeUnless { it.isNullOrEmpty() }?.let { key ->
            val config =
                ObjectCachePool.default.poll(key) as BasePromptDialog.Config?
            setContentView(R.layout.base_dialog_prompt)
            window.attributes = window.attributes.apply {
                // The window width is the app screen width minus 120dp; for example, 1080px at
                // density 3 gives 1080 - 360 = 720px.
                width = (ScreenUtils.getAppScreenWidth() - 120.dp).toInt()
            }
            setPromptIcon(config?.promptIcon)
            // ✅ 初始化文字
            setMessage(config?.message)
            setMessageSecondary(config?.secondaryMessage)
            if (intent.getBooleanExtra(NEED_DELAY, true)) {
                // Posted on the content view, so finish() runs on the main thread SHOW_DURATION
                // milliseconds later.
                findViewById<View>(android.R.id.content).postDelayed({
                    finish()
                }, SHOW_DURATION)
            }
        } ?: finish()
    }

    private fun setPromptIcon(drawable: Drawable?) {
        val promptIcon = findViewById<ImageView>(R.id.prompt_icon)
        promptIcon?.let {
            it.setImageDrawable(drawable)
        }
        // The !! requires the layout to contain prompt_icon; without it this throws even though
        // the line above tolerates null.
        promptIcon!!.click {
            finish()
        }
    }

    fun setMessage(message: Int) {
        setMessage(getString(message))
    }

    fun setMessage(message: CharSequence?) {
        findViewById<TextView>(R.id.prompt_text)?.let {
            it.text = message
        }
    }

    private fun setMessageSecondary(message: CharSequence?) {
        // Only non-empty text makes the secondary view visible; otherwise it keeps whatever
        // visibility the layout gives it.
        if (!message.isNullOrEmpty()) {
            findViewById<TextView>(R.id.prompt_text_secondary)?.let {
                it.visibility = View.VISIBLE
                it.text = message
            }
        }
    }

    /**
     * 显示通知并在指定时间后自动关闭
     */
    fun showDialog() {
        // 设置自动关闭计时器
        findViewById<View>(android.R.id.content)?.postDelayed({
            finish()
        }, SHOW_DURATION)

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

}
