/*
 * Shows a wheel picker of startup times and reports the picked entry to a listener. The
 * constructor fills the wheel only from entries whose startupTime is not null or blank, and wires
 * the close icon. setOnChooseListener installs the confirm handler. showDialog installs the cancel
 * handler, which reads the stored cancel listener when clicked. Both listeners keep the dialog
 * open by returning true and let it dismiss by returning false.
 */
package cn.elnonia.app.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import cn.elnonia.app.R
import cn.elnonia.app.service.vo.StartupTimeListResponse
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.tencent.mars.xlog.Log
import com.galtator.pro.view.BaseAnimationDialog

class TimingBootDialog(context: Context,mData:ArrayList<StartupTimeListResponse.DataBean>?) : BaseAnimationDialog(context) {
    private val TAG = "TimingBootDialog"
    private val mData = mData
    /**
     * Wheel labels. Blank entries are skipped, so an index here matches the filtered data, not
     * mData.
     */
    private val list = ArrayList<String>()
    private var mCurrentIndex = 0
    private var cancelTimingListener: (() -> Boolean)? = null
    private var onConfirmListener: (() -> String)? = null
    private lateinit var timeWheel: WheelView

    init {
        setDialogContentView(R.layout.layout_timing_boot)
        timeWheel = findViewById(R.id.time_wheel)
        findViewById<ImageView>(R.id.icon_close).setOnClickListener {
            dismissDialog()
        }
        mData?.let {
            for (item in it) {
                if (!item.startupTime.isNullOrBlank()) {
                    list.add(item.startupTime!!)
                }
            }
            timeWheel.setCyclic(false)
            timeWheel.adapter = ArrayWheelAdapter(list)
            // mCurrentIndex is only logged; the confirm handler reads timeWheel.currentItem
            // instead.
            timeWheel.setOnItemSelectedListener { index ->
                mCurrentIndex = index
                Log.i(TAG, "onItemSelected:$mCurrentIndex")
            }
        }
    }

    fun setOnChooseListener(listener: (id:Long?,times:String?) -> Boolean): TimingBootDialog {
        findViewById<View>(R.id.confirm_timing).setOnClickListener {
            Log.i(TAG, "mCurrentIndex:$mCurrentIndex")
            // Applies the same blank filter again so the wheel position maps to the right entry.
            // For example, data ["08:00", null, "09:00"] with the wheel on index 1 gives the
            // "09:00" entry. Without data, the listener receives two nulls.
            val item = mData?.filter { !it.startupTime.isNullOrBlank() }?.getOrNull(timeWheel.currentItem)
            if (!listener.invoke(item?.startupTimeId?.toLong(),item?.startupTime))
                dismissDialog()
        }
        return this
    }

    fun setCancelTimingListener(listener: () -> Boolean): TimingBootDialog {
        cancelTimingListener = listener
        return this
    }

    fun setOnConfirmListener(listener: () -> String): TimingBootDialog {
        onConfirmListener = listener
        return this
    }

    override fun showDialog() {
        findViewById<View>(R.id.cancel_timing).setOnClickListener {
            // With no cancel listener set, the result is not true, so the dialog dismisses.
            if (cancelTimingListener?.invoke() != true) {
                dismissDialog()
            }
        }
        super.showDialog()
    }
}
