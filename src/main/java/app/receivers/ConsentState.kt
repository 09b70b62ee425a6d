package app.receivers

/** A consent setting and the one-character code it is stored under. */
enum class ConsentState(@JvmField val code: Char) {
    UNINITIALIZED('-'), POLICY('+'), DENIED('0'), GRANTED('1')
}

object ConsentStates {
    /** An unknown code reads as [ConsentState.UNINITIALIZED]. */
    @JvmStatic
    fun fromChar(code: Char) = ConsentState.values().firstOrNull { it.code == code } ?: ConsentState.UNINITIALIZED
}
