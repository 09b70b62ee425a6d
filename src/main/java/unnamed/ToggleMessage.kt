package unnamed

/** wakelock_plus' ToggleMessage: whether the screen is to be kept on. */
data class ToggleMessage(val enable: Boolean? = null) {
    fun toList(): List<Any?> = listOf(enable)

    companion object {
        fun fromList(list: List<Any?>) = ToggleMessage(list[0] as Boolean?)
    }
}
