// Stands in for Flutter's TextInputPlugin.InputTarget: the target type and the client or platform view id.
package inputs

import io.flutter.plugin.editing.InputTargetType

class TargetPair(@JvmField val type: InputTargetType, @JvmField val id: Int)
