/*
 * Describes a dialog as a Parcelable. Fields are written in a fixed order, and createFromParcel
 * reads them back in that same order. Each action is written as its title followed by its type
 * name.
 */
package at.privatra.sdk.ui.business.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * A dialog: icon tinted with a colour, title, message and one button per action. The lambdas ([ActionModel.action],
 * [onDismiss]) are not parcelled: a dialog recreated from saved state has lost them.
 */
class BCUiDialogModel(
    @DrawableRes val icon: Int,
    @ColorRes val iconTint: Int,
    val title: String,
    val message: String,
    val actions: List<ActionModel>,
    val limitIconSize: Boolean = false
) : Parcelable {
    /** Runs whenever the dialog closes. */
    var onDismiss: (() -> Unit)? = null

    class ActionModel(val title: String, val type: Type) {
        var action: (() -> Unit)? = null

        enum class Type { PRIMARY, CANCEL }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(icon)
        parcel.writeInt(iconTint)
        parcel.writeString(title)
        parcel.writeString(message)
        // The flag is stored as 1 or 0 and read back as true only for 1.
        parcel.writeInt(if (limitIconSize) 1 else 0)
        parcel.writeInt(actions.size)
        // The count comes first so the reader knows how many title and type pairs follow.
        actions.forEach { parcel.writeString(it.title); parcel.writeString(it.type.name) }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BCUiDialogModel> {
            override fun createFromParcel(parcel: Parcel): BCUiDialogModel {
                val icon = parcel.readInt()
                val tint = parcel.readInt()
                val title = parcel.readString()!!
                val message = parcel.readString()!!
                val limit = parcel.readInt() == 1
                val actions = List(parcel.readInt()) {
                    // The written name must match a Type constant, or valueOf throws.
                    ActionModel(parcel.readString()!!, ActionModel.Type.valueOf(parcel.readString()!!))
                }
                // limit goes last to match the constructor's parameter order, which differs from
                // the parcel order.
                return BCUiDialogModel(icon, tint, title, message, actions, limit)
            }

            override fun newArray(size: Int) = arrayOfNulls<BCUiDialogModel>(size)
        }
    }
}
