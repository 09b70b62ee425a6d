// Stands in for Play services' ApiFeatureRequest: the module features an app asks about, as a Parcelable.
package com.google.android.gms.common.moduleinstall.internal

import android.os.Parcel
import android.os.Parcelable

class ApiFeatureRequest(@JvmField val features: List<String>) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeStringList(features)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ApiFeatureRequest> {
        override fun createFromParcel(source: Parcel) = ApiFeatureRequest(source.createStringArrayList()!!)
        override fun newArray(size: Int) = arrayOfNulls<ApiFeatureRequest>(size)
    }
}
