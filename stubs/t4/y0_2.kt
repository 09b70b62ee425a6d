// Stands in for ExoPlayer's MediaMetadata (y0_2) and its Builder (x0_2): named text fields, compared by value.
package t4

class x0_2(@JvmField val fields: MutableMap<String, String> = mutableMapOf())

data class y0_2(val fields: Map<String, String>) {
    constructor(builder: x0_2) : this(builder.fields.toMap())

    /** buildUpon */
    fun a() = x0_2(fields.toMutableMap())
}
