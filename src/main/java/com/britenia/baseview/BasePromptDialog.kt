/*
 * Collects an icon and texts into a Config through chained setters, resolving resource ids with
 * the constructor's context as each setter runs. showDialog does not pass the config itself to
 * DialogActivity. It stores the config in the default ObjectCachePool and puts only its key and
 * needDelay into the intent extras.
 */
package com.britenia.baseview

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import cn.elnonia.app.R

import com.britenia.ability.utils.ActivityUtils
import com.britenia.ability.utils.pool.ObjectCachePool

/**
 * Short notice with an icon and one or two lines of text, shown by DialogActivity. With
 * needDelay it closes by itself after a moment; without, a tap on the icon closes it.
 */
class BasePromptDialog @JvmOverloads constructor(
    private val context: Context,
    private val needDelay: Boolean = true
) {

    /** What DialogActivity shows; handed over through ObjectCachePool. */
    class Config(
        var promptIcon: Drawable? = null,
        var message: CharSequence? = null,
        var secondaryMessage: CharSequence? = null
    )

    private val config = Config()

    fun setPromptIcon(@DrawableRes icon: Int): BasePromptDialog {
        config.promptIcon = ContextCompat.getDrawable(context, icon)
        return this
    }

    fun setMessage(@StringRes message: Int): BasePromptDialog = setMessage(context.getString(message))

    fun setMessage(message: CharSequence?): BasePromptDialog {
        config.message = message
        return this
    }

    fun setMessageSecondary(@StringRes message: Int): BasePromptDialog =
        setMessageSecondary(context.getString(message))

    fun setMessageSecondary(message: CharSequence?): BasePromptDialog {
        config.secondaryMessage = message
        return this
    }

    fun showSuccess(@StringRes message: Int): BasePromptDialog =
        setPromptIcon(R.mipmap.invite_success).setMessage(message)

    fun showError(message: CharSequence?): BasePromptDialog =
        setPromptIcon(R.mipmap.img_prompt_error).setMessage(message)

    fun showDialog() {
        // The key joins the config's identity hash with the current nanosecond time, for example
        // BasePromptDialog@12345@987654321, so repeated shows get separate entries.
        val key = "BasePromptDialog@" + System.identityHashCode(config) + "@" + System.nanoTime()
        // The pool holds this same Config instance, so setters called after showDialog change what
        // is stored.
        ObjectCachePool.default.put(key, config)
        val intent = Intent(context, DialogActivity::class.java)
            .putExtra(DialogActivity.CONFIG_KEY, key)
            .putExtra(DialogActivity.NEED_DELAY, needDelay)
        // If the start fails, safeStartActivity only logs it, and the entry stays in the pool
        // under its key.
        ActivityUtils.safeStartActivity(context, intent)
    }
}
