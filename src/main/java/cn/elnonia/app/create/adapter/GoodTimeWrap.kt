/*
 * Wraps a GoodTime as a multi-type list entry, where each subclass's itemType picks the row
 * layout. Monthly defaults to TYPE_MONTHLY and Hourly to TYPE_HOURLY, each with its own localized
 * hint. Shared mutable fields carry default selection, recommendation text and title. goodTime is
 * lateinit and must be assigned before it is read.
 */
package cn.elnonia.app.create.adapter

import cn.elnonia.app.R
import cn.elnonia.app.service.vo.GoodTime
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.entity.MultiItemEntity

sealed class GoodTimeWrap : MultiItemEntity {
    companion object {
        //按月
        const val TYPE_MONTHLY = 0

        //按时
        const val TYPE_HOURLY = 1
    }

    lateinit var goodTime: GoodTime
    var isDefaultSelected = false

    open var hint: String = ""

    var recommendContent: String? = null

    var title: String = ""

    data class Monthly(
        override val itemType: Int = TYPE_MONTHLY,
        override var hint: String = StringUtils.getString(R.string.annual_and_monthly_subscription),
        val day: String,
        val money: String,
    ) :
        GoodTimeWrap()

    data class Hourly(
        override val itemType: Int = TYPE_HOURLY,
        override var hint: String = StringUtils.getString(R.string.pay_as_you_go),
        val enabled: Boolean = true,
        val value: Int
    ) :
        GoodTimeWrap()
}
