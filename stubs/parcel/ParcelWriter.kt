// Stands in for Play services' parcel helpers: a binder and a flagged Parcelable written into a Parcel.
package parcel

import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable

object ParcelWriter {
    @JvmStatic
    fun writeBinder(parcel: Parcel, value: IInterface?) = parcel.writeStrongBinder(value?.asBinder())

    @JvmStatic
    fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}
