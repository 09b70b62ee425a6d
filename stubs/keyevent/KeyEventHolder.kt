// Stands in for the holder of the response handler waiting for Flutter's answer to a key event.
package keyevent

class KeyEventHolder(@JvmField val pending: Any?)
