package com.galtator.utils

import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.galtator.pro.view.util.dp as dpOf
import com.galtator.pro.view.util.sp as spOf

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/** VISIBLE when visible is true, else GONE. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Finishes the activity that hosts this fragment. */
fun Fragment.finish() {
    activity?.finish()
}

/** Loads url into the view with corners rounded by radius px. */
fun ImageView.load(url: String?, radius: Int) {
    val request = Glide.with(this).load(url)
    if (radius > 0) request.transform(RoundedCorners(radius)).into(this) else request.into(this)
}

fun Any.toJson(): String = GsonUtils.toJson(this)

fun Any?.toStringOrEmpty(): String = this?.toString() ?: ""

/** Removes every element that matches predicate; returns this list. */
fun <T> MutableList<T>.removeAtIf(predicate: (T) -> Boolean): MutableList<T> {
    removeAll(predicate)
    return this
}

/** Appends text as a clickable span drawn in color, without underline. */
fun SpannableStringBuilder.appendClickable(
    text: CharSequence,
    color: Int,
    onClick: (View) -> Unit
): SpannableStringBuilder {
    val start = length
    append(text)
    setSpan(ClickableSpan(color, false, onClick), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

/** The sibling list that holds node: its parent's children, or the adapter's top level. */
fun findSelfNodeList(adapter: BaseNodeAdapter, node: BaseNode): List<BaseNode> {
    val parentPosition = adapter.findParentNode(node)
    if (parentPosition == -1) return adapter.data
    return adapter.getItem(parentPosition).childNode ?: emptyList()
}

fun <T : Parcelable> Parcel.readParcelableListExt(list: MutableList<T>, classLoader: ClassLoader?): MutableList<T> {
    @Suppress("DEPRECATION")
    readParcelableList(list, classLoader)
    return list
}

fun <T : Parcelable> Parcel.writeParcelableListExt(list: List<T>?, flags: Int) {
    writeParcelableList(list, flags)
}

/** dp to px on the app's display (com.galtator.pro.view.util.dp with the app context). */
fun dp(value: Int): Int = value.dpOf(Utils.getApp()).toInt()

@JvmName("intDp")
fun Int.dp(): Int = dp(this)

val Int.dp: Int
    get() = dp(this)

/** sp to px on the app's display (com.galtator.pro.view.util.sp with the app context). */
fun sp(value: Int): Int = value.spOf(Utils.getApp()).toInt()
