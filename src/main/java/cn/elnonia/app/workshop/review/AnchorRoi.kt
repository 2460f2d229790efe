/*
 * Holds a rectangle as fractions of an image's size (origin x, y; size w, h). It passes between
 * screens as a Parcelable, uses Gson field names, and is sent to the server as a map.
 */
package cn.elnonia.app.workshop.review

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AnchorRoi(
    @SerializedName("x") val x: Float = 0f,
    @SerializedName("y") val y: Float = 0f,
    @SerializedName("w") val w: Float = 0f,
    @SerializedName("h") val h: Float = 0f,
) : Parcelable {
    /**
     * Only a positive width and height count; position is not checked.
     */
    val isValid: Boolean get() = w > 0f && h > 0f

    fun toMap(): Map<String, Any> = mapOf(
        "x" to x,
        "y" to y,
        "w" to w,
        "h" to h,
    )

    override fun describeContents(): Int = 0

    /**
     * Field order must match the reads in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(x)
        dest.writeFloat(y)
        dest.writeFloat(w)
        dest.writeFloat(h)
    }

    class Creator : Parcelable.Creator<AnchorRoi> {
        override fun createFromParcel(parcel: Parcel) = AnchorRoi(
            x = parcel.readFloat(),
            y = parcel.readFloat(),
            w = parcel.readFloat(),
            h = parcel.readFloat(),
        )

        override fun newArray(size: Int): Array<AnchorRoi?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AnchorRoi> = Creator()
    }
}
