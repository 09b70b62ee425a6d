// Stands in for the token SDK's card menu: the entries the settings screen lists for the cards.
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

class BCCardMenu(val entries: List<String>) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeStringList(entries)
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BCCardMenu> {
            override fun createFromParcel(parcel: Parcel) = BCCardMenu(parcel.createStringArrayList()!!)
            override fun newArray(size: Int) = arrayOfNulls<BCCardMenu>(size)
        }
    }
}
