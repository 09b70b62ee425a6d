package at.privatra.sdk.ui.business.bluebuy

import android.os.Parcel
import android.os.Parcelable
import at.privatra.sdk.token.BCTokenManager

class Product(val name: String, val price: Long)

/** A BlueBuy vending machine and its products (prices in cents). */
class VendingMachine(val name: String, val products: List<Product>) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(products.size)
        products.forEach { parcel.writeString(it.name); parcel.writeLong(it.price) }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VendingMachine> {
            override fun createFromParcel(parcel: Parcel) =
                VendingMachine(parcel.readString()!!, List(parcel.readInt()) { Product(parcel.readString()!!, parcel.readLong()) })

            override fun newArray(size: Int) = arrayOfNulls<VendingMachine>(size)
        }
    }
}

/** The BlueBuy machines the token SDK's server knows. */
class BlueBuyRepository(private val tokenManager: BCTokenManager) {
    /** The machine with this name, or the first one when no name is given; null when none is found. */
    fun findMachine(name: String?): VendingMachine? =
        tokenManager.server.vendingMachines.firstOrNull { name == null || it.name == name }
            ?.let { machine -> VendingMachine(machine.name, machine.products.map { Product(it.name, it.price) }) }
}
