// Stands in for Flutter's TextInputChannel.Configuration, its Autofill and TextEditState.
package channels

class InputConfiguration(@JvmField val autofill: Autofill?) {
    class Autofill(@JvmField val uniqueId: String, @JvmField val editState: EditingState)
}

class EditingState(
    @JvmField val text: String,
    @JvmField val selectionStart: Int,
    @JvmField val selectionEnd: Int,
    @JvmField val composingStart: Int,
    @JvmField val composingEnd: Int,
)
