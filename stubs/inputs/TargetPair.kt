// Stands in for Flutter's TextInputPlugin.InputTarget: the target type and the client or platform view id.
package inputs

import io.flutter.plugin.editing.h_2

class TargetPair(@JvmField val value: h_2, @JvmField val id: Int)
