/*
 * Builds a new list whose first entry is a merged group (groupId -1, editable -1) holding every
 * group's userPads, followed by the original groups unchanged.
 */
@file:JvmName("HomeViewModelKt")

package cn.elnonia.app.home.viewmodel

import com.galtator.bean.cvm.CVMGroup

/**
 * 合并分组到“所有设备”新分组并添加在最前
 */
fun ArrayList<CVMGroup>.mergeToNewGroupAndPrepend(): ArrayList<CVMGroup> {
    // Pads keep group order, and no duplicates are removed: a pad listed in two groups appears
    // twice in the merged group.
    val newList = this.flatMap { it.userPads }.toMutableList()
    val newGroup = CVMGroup("所有设备", newList)
    newGroup.groupId = -1
    newGroup.groupPadCount = newList.size
    newGroup.editable = -1
    return arrayListOf(newGroup).apply {
        addAll(this@mergeToNewGroupAndPrepend)
    }
}
