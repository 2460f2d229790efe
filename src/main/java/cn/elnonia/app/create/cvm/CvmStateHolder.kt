package cn.elnonia.app.create.cvm

import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.service.vo.Config

/**
 * 下单层状态：当前选中的商品、配置、套餐时长与购买后放入的分组。
 *
 * Assigning [currGoodTimeWrap] calls [onGoodTimeWrapChanged], also when the same value is set
 * again.
 */
class CvmStateHolder {
    var currGoodId: Int? = null

    var currConfig: Config? = null

    var currGoodTimeWrap: GoodTimeWrap? = null
        set(value) {
            field = value
            onGoodTimeWrapChanged?.invoke()
        }

    /** 进入时要预选的套餐时长 id，用过一次后清空 */
    var currGoodTimeId: Int? = null

    var rememberGroupId: Long? = null

    var rememberGroupName: String? = null

    var onGoodTimeWrapChanged: (() -> Unit)? = null
}
