package com.galtator.utils.ex

import com.galtator.bean.cvm.CVMGroup
import com.galtator.bean.cvm.CloudVM

/**
 * Lists handed from one screen to the next inside the process, where they are too large for an
 * intent: the cloud phones and groups a screen works on.
 */
object PodsCache {
    var cloudVMList: ArrayList<CloudVM>? = null
        @JvmName("cloudVMList") get
        @JvmName("cloudVMList") set

    var cvmGroupList: ArrayList<CVMGroup>? = null
        @JvmName("cvmGroupList") get
        @JvmName("cvmGroupList") set

    fun getCloudVMList(): ArrayList<CloudVM>? = cloudVMList

    fun setCloudVMList(list: ArrayList<CloudVM>?) {
        cloudVMList = list
    }

    fun getCvmGroupList(): ArrayList<CVMGroup>? = cvmGroupList
}
