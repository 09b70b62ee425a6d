// Stands in for Flutter's TextInputPlugin.InputTarget.Type: who receives text input.
package io.flutter.plugin.editing

enum class InputTargetType { NO_TARGET, FRAMEWORK_CLIENT, VIRTUAL_DISPLAY_PLATFORM_VIEW, PHYSICAL_DISPLAY_PLATFORM_VIEW }
