package at.privatra.sdk.ui.features.settings

/** One settings row: a title and its action; [isChecked] makes it an on/off row showing that state. */
class BCSettingsItemHolder(val title: String, val action: () -> Unit, val isChecked: (() -> Boolean)? = null) {
    val viewType: Int get() = if (isChecked == null) TYPE_ACTION else TYPE_SWITCH

    companion object {
        const val TYPE_ACTION = 0
        const val TYPE_SWITCH = 1
    }
}
