package cn.elnonia.app.helper.adapter

import android.view.View

/**
 * Click 监听简单用法
 */
fun interface SimpleOnClickListener<Value> {
    /**
     * 点击监听
     *
     * @param position 点击坐标
     * @param value 数据对象
     * @param v 子视图
     */
    fun onClick(position: Int, value: Value?, v: View?)
}
