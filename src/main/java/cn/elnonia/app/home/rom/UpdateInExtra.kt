/*
 * Wraps an optional CloudVM as a Parcelable: writeToParcel writes it as one nested parcelable and
 * CREATOR reads it back the same way, so both must change together.
 */
package cn.elnonia.app.home.rom

import android.os.Parcel
import android.os.Parcelable

import com.galtator.bean.cvm.CloudVM

data class UpdateInExtra(val cloudVm: CloudVM?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(cloudVm, flags)
    }

    companion object CREATOR : Parcelable.Creator<UpdateInExtra> {
        override fun createFromParcel(parcel: Parcel): UpdateInExtra {
            // Passes this class's loader so the nested CloudVM class can be found, and a null
            // written here is read back as null.
            return UpdateInExtra(parcel.readParcelable(UpdateInExtra::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<UpdateInExtra?> {
            return arrayOfNulls(size)
        }
    }
}
