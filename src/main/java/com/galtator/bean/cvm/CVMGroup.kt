/*
 * Holds one named group of cloud VMs as two lists: userPads is the full bound set, and
 * currUserPads is the subset currently displayed. Both filter methods rebuild currUserPads from
 * userPads and never change userPads. Implements Parcelable so a group can be passed in a Parcel.
 * The parcel constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.galtator.bean.cvm

import android.os.Parcel
import android.os.Parcelable
import com.galtator.utils.readParcelableListExt
import com.galtator.utils.writeParcelableListExt
import java.util.Locale

class CVMGroup : Parcelable {
    var groupId //组id
            = 0
    var groupName //组名
            : String? = null
    var userPads: MutableList<CloudVM> = ArrayList() //已绑定的云机列表
    var currUserPads: MutableList<CloudVM> = ArrayList() //当前显示的云机列表
    var groupPadCount //组内数量
            = 0
    var editable = 0 //0 可编辑 , 1 不可编辑
    var isSelected //是否选中
            = false

    /**
     * This constructor sets only the name and the full list; currUserPads stays empty until a
     * filter method runs, and groupId and groupPadCount stay 0.
     */
    constructor(groupName: String, cvmList: MutableList<CloudVM>) {
        this.groupName = groupName
        this.userPads = cvmList
    }

    /**
     * 是否可编辑
     */
    val isEditable: Boolean
        get() = editable == 0

    /**
     * 按名字或者ID 过滤
     */
    fun filterNameOrId(keyword: String) {
        // A pad matches when its padName contains the keyword ignoring case (via Locale.ROOT), or
        // its subCode or equipmentId text contains it case-sensitively. For example, "ab" matches
        // the name "LAB-1". An empty keyword matches every pad, because every equipmentId string
        // contains "".
        val newPads: MutableList<CloudVM> = ArrayList()
        for (cloudVM in userPads) {
            if ((cloudVM.padName?.lowercase(Locale.ROOT)
                    ?.contains(keyword.lowercase(Locale.ROOT)) == true)
                || cloudVM.subCode?.contains(keyword) == true
                || cloudVM.equipmentId.toString().contains(keyword)
            ) {
                newPads.add(cloudVM)
            }
        }
        currUserPads = newPads.toMutableList()
    }

    /**
     * 按名字或者ID过滤(列表形式)
     */
    fun filterNameOrIds(keywords: List<String>) {
        // An empty keyword list shows every pad, as a fresh copy of userPads rather than the same
        // list object.
        if (keywords.isEmpty()) {
            currUserPads = userPads.toMutableList()
            return
        }
        val newPads: MutableList<CloudVM> = ArrayList()
        for (cloudVM in userPads) {
            for (name in keywords) {
                if (cloudVM.padName?.lowercase(Locale.ROOT)
                        ?.contains(name.lowercase(Locale.ROOT)) == true
                    || cloudVM.subCode?.contains(name) == true
                    || cloudVM.equipmentId.toString().contains(name)
                ) {
                    newPads.add(cloudVM)
                    // Stopping at the first matching keyword keeps a pad from being added once for
                    // each keyword it matches.
                    break
                }
            }
        }
        currUserPads = newPads.toMutableList()
    }

    /**
     * 清除全部选择
     */
    fun clearAllSelected() {
        // Only userPads is walked. Filtering copies the list but not the pads, so filtered entries
        // in currUserPads are the same objects and are cleared as well.
        for (userPad in userPads) {
            userPad.isSelected = false
        }
    }

    /**
     * Reads must follow writeToParcel's order field by field; reordering either side shifts every
     * later value.
     */
    constructor(parcel: Parcel) {
        groupId = parcel.readInt()
        groupName = parcel.readString()
        userPads = parcel.readParcelableListExt<CloudVM>(
            ArrayList(), CloudVM::class.java.classLoader
        )
        currUserPads = parcel.readParcelableListExt<CloudVM>(
            ArrayList(), CloudVM::class.java.classLoader
        )
        groupPadCount = parcel.readInt()
        editable = parcel.readInt()
        isSelected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(groupId)
        parcel.writeString(groupName)
        parcel.writeParcelableListExt<Parcelable>(userPads, 1)
        parcel.writeParcelableListExt<Parcelable>(currUserPads, 1)
        parcel.writeInt(groupPadCount)
        parcel.writeInt(editable)
        // The boolean is stored as a byte, 1 or 0, and is read back in the parcel constructor as
        // true for any non-zero byte.
        parcel.writeByte(if (isSelected) 1.toByte() else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android's Parcelable machinery can find the creator
     * used to rebuild groups from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<CVMGroup> {
        override fun createFromParcel(parcel: Parcel): CVMGroup {
            return CVMGroup(parcel)
        }

        override fun newArray(size: Int): Array<CVMGroup?> {
            return arrayOfNulls(size)
        }
    }
}
