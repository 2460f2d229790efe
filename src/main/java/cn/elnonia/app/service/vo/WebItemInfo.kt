/*
 * Carries a file's name, path, size and tab index between Android components as a Parcelable.
 * writeToParcel and createFromParcel must keep the same order: two strings, then size, then tab
 * index.
 */
package cn.elnonia.app.service.vo

import android.os.Parcel
import android.os.Parcelable

data class WebItemInfo (
    var fileName: String? = null,
    var filePath: String? = null,
    var fileSize: Long? = null,
    var tabIndex: Int? = null,
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileName)
        dest.writeString(filePath)
        // A 0 flag tells the reader to skip the long, so fileSize 2048 is written as 1 followed by
        // 2048.
        if (fileSize == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The fallback is needed because a var property is not smart-cast after the null
            // check.
            dest.writeLong(fileSize ?: 0)
        }
        if (tabIndex == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(tabIndex ?: 0)
        }
    }

    /**
     * The companion is named CREATOR so Android's Parcelable machinery can find it.
     */
    companion object CREATOR : Parcelable.Creator<WebItemInfo> {
        override fun createFromParcel(parcel: Parcel): WebItemInfo {
            val fileName = parcel.readString()
            val filePath = parcel.readString()
            // each nullable value is preceded by its own presence flag
            val fileSize = if (parcel.readInt() == 0) null else parcel.readLong()
            val tabIndex = if (parcel.readInt() == 0) null else parcel.readInt()
            return WebItemInfo(
                fileName,
                filePath,
                fileSize,
                tabIndex
            )
        }

        override fun newArray(size: Int): Array<WebItemInfo?> {
            return arrayOfNulls(size)
        }
    }
}
