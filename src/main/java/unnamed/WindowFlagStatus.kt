package unnamed

/** wakelock_plus' IsEnabledMessage: whether the screen is kept on. */
data class WindowFlagStatus(val enabled: Boolean? = null) {
    fun toList(): List<Any?> = listOf(enabled)

    companion object {
        fun fromList(list: List<Any?>) = WindowFlagStatus(list[0] as Boolean?)
    }
}
