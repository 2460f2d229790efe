/*
 * Carries the identifiers for a renewal as a Parcelable, so it can pass between Android
 * components. The parcel constructor reads the fields back in exactly the order that writeToParcel
 * writes them.
 */
package cn.elnonia.app.home

import android.os.Parcel
import android.os.Parcelable

import com.galtator.bean.cvm.CloudVM

data class RenewParameters(
    val goodId: Int?,
    val configId: Int?,
    val equipmentId: String?,
    val padName: String?,
    val subCode: String?,
    val signExpirationTimeTamp:Long? = null,
    val loader:CloudVM? = null
) : Parcelable {

    /**
     * The order and types must match writeToParcel. The Int and Long fields go through
     * readValue/writeValue, so null survives the round trip, and a value of the wrong type becomes
     * null through as?.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readParcelable(CloudVM::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(goodId)
        parcel.writeValue(configId)
        parcel.writeString(equipmentId)
        parcel.writeString(padName)
        parcel.writeString(subCode)
        parcel.writeValue(signExpirationTimeTamp)
        parcel.writeParcelable(loader, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * True when any of configId, equipmentId or padName is null; for example, configId=5 with
     * equipmentId=null gives true.
     */
    fun isFromHome() = configId == null || equipmentId == null || padName == null

    companion object CREATOR : Parcelable.Creator<RenewParameters> {
        override fun createFromParcel(parcel: Parcel): RenewParameters {
            return RenewParameters(parcel)
        }

        override fun newArray(size: Int): Array<RenewParameters?> {
            return arrayOfNulls(size)
        }
    }
}
