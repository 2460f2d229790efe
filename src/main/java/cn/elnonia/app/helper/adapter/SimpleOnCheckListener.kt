package cn.elnonia.app.helper.adapter

import android.view.View

/**
 * Checked 监听简单用法
 */
fun interface SimpleOnCheckListener<Value> {
    /**
     * 勾选或取消勾选监听
     *
     * @param position 点击坐标
     * @param value 数据对象
     * @param v 子视图
     * @param isChecked 勾选状态
     */
    fun onChecked(position: Int, value: Value?, v: View?, isChecked: Boolean)
}
