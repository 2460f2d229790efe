/*
 * Calls four home-screen fetch and refresh steps one after another from a single suspend function.
 */
package cn.elnonia.app

import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.VmosHelper

// 依次拉取首页所需的开关与配置
suspend fun initHomeDateTask() {
    VmosHelper.fetchMsgCenterSwitch()
    VMOSMMKV.refreshIdleTime()
    VmosHelper.refreshCommonConfig()
    VmosHelper.fetchCvmStatusConfig()
}
