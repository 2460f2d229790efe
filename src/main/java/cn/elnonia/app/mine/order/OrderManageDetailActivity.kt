/*
 * Shows one order that start passes in as a JSON string extra. onCreate parses it back and
 * finishes at once if it is missing. Otherwise it writes each field into its text view through a
 * local helper that trims the value and substitutes a dash placeholder.
 */
package cn.elnonia.app.mine.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.elnonia.app.R
import cn.elnonia.app.service.vo.OrderManageItem
import com.blankj.utilcode.util.GsonUtils

/**
 * 订单详情：订单内容、状态、时长、金额与订单号。The order travels as JSON, so the
 * screen shows exactly the row that was tapped.
 */
class OrderManageDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_manage_detail)
        requireViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        requireViewById<TextView>(R.id.tv_title).text = getString(R.string.order_manage)
        // A missing extra yields null, and the parse result alone decides whether the screen
        // stays.
        val item = intent.getStringExtra(EXTRA_ORDER)
            ?.let { GsonUtils.fromJson(it, OrderManageItem::class.java) }
        // Without an order nothing can be shown, so the screen closes before touching its fields.
        if (item == null) {
            finish()
            return
        }
        // Missing values show "--", like the list.
        fun TextView.show(value: String?) {
            // Null, empty and whitespace-only values all become "--".
            text = value?.trim().orEmpty().ifEmpty { "--" }
        }
        requireViewById<TextView>(R.id.tv_order_title).show(item.orderContentTitle)
        requireViewById<TextView>(R.id.tv_order_status).show(item.orderStatusText)
        // Duration and subtitle are joined, skipping null or blank parts: both give "A · B", one
        // gives it alone, and neither shows "--".
        requireViewById<TextView>(R.id.tv_order_duration).show(
            listOfNotNull(item.durationText, item.orderContentSub).filter { it.isNotBlank() }.joinToString(" · ")
        )
        requireViewById<TextView>(R.id.tv_order_amount).show(item.amountText)
        requireViewById<TextView>(R.id.tv_order_no).show(item.orderId)
    }

    companion object {
        private const val EXTRA_ORDER = "extra_order"

        fun start(activity: Activity, item: OrderManageItem) {
            activity.startActivity(
                Intent(activity, OrderManageDetailActivity::class.java)
                    .putExtra(EXTRA_ORDER, GsonUtils.toJson(item))
            )
        }
    }
}
