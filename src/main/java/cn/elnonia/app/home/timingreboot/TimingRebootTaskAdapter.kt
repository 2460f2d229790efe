/*
 * Binds timing reboot task rows: the time from nextFireTime, the reboot time from the JSON
 * scheduleRule, a repeat-days label and an enabled switch. Switch changes are reported through
 * onToggleChanged as 1 or 0, together with the row's task. The text is bound inside runCatching,
 * so a bad rule leaves the row partly filled instead of failing the bind.
 */
package cn.elnonia.app.home.timingreboot

import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.service.vo.TimingRebootScheduleRule
import cn.elnonia.app.service.vo.TimingRebootTaskVo
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.kyleduo.switchbutton.SwitchButton

class TimingRebootTaskAdapter :
    BaseQuickAdapter<TimingRebootTaskVo, BaseViewHolder>(R.layout.item_timing_reboot_task) {

    var onToggleChanged: ((task: TimingRebootTaskVo, enabled: Int) -> Unit)? = null

    override fun convert(holder: BaseViewHolder, item: TimingRebootTaskVo) {
        // 从nextFireTime中提取第一个冒号前后的 "HH:mm" 部分
        val timePart = item.nextFireTime?.let {
            // Takes two characters before and two after the first colon: for "T 08:30:00" the
            // colon is at 4, giving substring(2, 7) = "08:30".
            val colonIndex = it.indexOf(":")
            if (colonIndex > 0) {
                // 提取 "HH:mm" 部分
                it.substring(colonIndex - 2, colonIndex + 3)
            } else {
                ""
            }
        } ?: ""
        
        // 解析失败时忽略异常
        runCatching {
            holder.getView<TextView>(R.id.tv_task_time).text = timePart
            // 解析重复日期
            holder.getView<TextView>(R.id.tv_repeat_days).text = parseRepeatDaysText(item)
            // 重启时间显示在 tv_task_name 中
            val taskNameView = holder.getView<TextView>(R.id.tv_task_name)
            // Cleared first so that a recycled row shows no stale name if the rule fails to parse
            // on the next line.
            taskNameView.text = ""
            val rule = GsonUtils.fromJson(item.scheduleRule, TimingRebootScheduleRule::class.java)
            taskNameView.text = context.getString(R.string.timing_reboot_reboot_time, rule.time)
        }

        val switch = holder.getView<SwitchButton>(R.id.switch_task_enabled)
        // The listener is removed before isChecked is set, so restoring the state of a recycled
        // view does not report a toggle for the wrong task.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = item.enabled == 1
        switch.setOnCheckedChangeListener { _, enabled ->
            onToggleChanged?.invoke(item, if (enabled) 1 else 0)
        }
    }

    private fun parseRepeatDaysText(item: TimingRebootTaskVo): String {
        val dayNames = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
        
        // 默认或者没有scheduleRule的情况显示"每天"
        if (item.scheduleType == 2) return "每天"

        if (item.scheduleRule.isNullOrBlank()) return "每天"

        return try {
            val rule = Gson().fromJson(item.scheduleRule, TimingRebootScheduleRule::class.java)
            val weekDays = rule.weekDays

            if (weekDays.isNullOrEmpty()) return "每天"

            // Days are 1-based, with 1 meaning 周一: [3, 1] gives "周一、周三", and a day outside 1 to 7
            // gives an empty entry.
            when {
                // 全选（7个天数），显示"每天"
                weekDays.size == 7 -> "每天"
                // 其他情况，显示具体日期（周一、周二、周三等）
                else -> weekDays.sorted().joinToString("、") { day -> 
                    dayNames.getOrNull(day - 1) ?: ""
                }
            }
        } catch (e: Exception) {
            ""
        }
    }
}
