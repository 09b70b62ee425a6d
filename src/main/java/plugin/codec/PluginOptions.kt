/*
 * Holds a Firebase app's options and converts them to and from a positional list. toList writes
 * the fourteen fields in declaration order and fromList reads the same indexes back, so the two
 * must change together.
 */
package plugin.codec

/** firebase_core's PigeonFirebaseOptions: four required fields, then the optional ones, in the order Dart lists them. */
class PluginOptions(
    val apiKey: String,
    val appId: String,
    val messagingSenderId: String,
    val projectId: String,
    val authDomain: String? = null,
    val databaseURL: String? = null,
    val storageBucket: String? = null,
    val measurementId: String? = null,
    val trackingId: String? = null,
    val deepLinkURLScheme: String? = null,
    val androidClientId: String? = null,
    val iosClientId: String? = null,
    val iosBundleId: String? = null,
    val appGroupId: String? = null
) {
    fun toList(): List<Any?> = listOf(
        apiKey, appId, messagingSenderId, projectId, authDomain, databaseURL, storageBucket,
        measurementId, trackingId, deepLinkURLScheme, androidClientId, iosClientId, iosBundleId, appGroupId
    )

    companion object {
        /** A null required field throws IllegalStateException. */
        @JvmStatic
        fun fromList(list: ArrayList<Any?>): PluginOptions {
            // Indexes 0 to 3 must hold a String: null throws IllegalStateException naming the
            // field, and any other type fails the cast with ClassCastException.
            fun required(index: Int, name: String) =
                list[index] as String? ?: throw IllegalStateException("Nonnull field \"$name\" is null.")
            // Every index up to 13 is read, so a shorter list throws IndexOutOfBoundsException.
            fun optional(index: Int) = list[index] as String?
            return PluginOptions(
                required(0, "apiKey"), required(1, "appId"), required(2, "messagingSenderId"), required(3, "projectId"),
                optional(4), optional(5), optional(6), optional(7), optional(8), optional(9),
                optional(10), optional(11), optional(12), optional(13)
            )
        }
    }
}
