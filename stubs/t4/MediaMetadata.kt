// Stands in for ExoPlayer's MediaMetadata and its Builder: named text fields, compared by value.
package t4

data class MediaMetadata(val fields: Map<String, String>) {
    class Builder(@JvmField val fields: MutableMap<String, String> = mutableMapOf())

    constructor(builder: Builder) : this(builder.fields.toMap())

    fun buildUpon() = Builder(fields.toMutableMap())
}
