package com.galtator.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Image loading into views through Glide.
 */
object GlideUtils {

    /** Result of a load started with a listener; the listener sets the drawable itself. */
    interface LoadResultListener {
        fun onLoadFailed()

        fun onLoadSuccess(resource: Drawable?)
    }

    /** Loads model (a URL, file, uri or resource) into view; placeholder and error 0 mean none. */
    @JvmStatic
    @JvmOverloads
    fun load(view: ImageView, model: Any?, @DrawableRes placeholder: Int = 0, @DrawableRes error: Int = 0) {
        var request = Glide.with(view).load(model)
        if (placeholder != 0) request = request.placeholder(placeholder)
        if (error != 0) request = request.error(error)
        request.into(view)
    }

    @JvmStatic
    fun load(view: ImageView, model: Any?, listener: LoadResultListener) {
        Glide.with(view).load(model).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean
            ): Boolean {
                listener.onLoadFailed()
                return true
            }

            override fun onResourceReady(
                resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean
            ): Boolean {
                listener.onLoadSuccess(resource)
                return true
            }
        }).into(view)
    }
}
