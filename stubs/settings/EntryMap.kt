// Stands in for an unnamed library's settings entries: an immutable default set, its builder, and a copy owned by a hook token.
package settings

interface EntrySource {
    fun entries(): Map<String, Any?>
}

class DefaultEntries(private val values: Map<String, Any?>) : EntrySource {
    override fun entries() = values

    companion object {
        @JvmField
        val INSTANCE = DefaultEntries(emptyMap())
    }
}

class EntriesBuilder(base: DefaultEntries) {
    private val values = LinkedHashMap(base.entries())
    fun put(key: String, value: Any?) = apply { values[key] = value }
    fun build() = DefaultEntries(LinkedHashMap(values))
}

class EntryHook

class EntryMap(entries: Map<String, Any?>) : LinkedHashMap<String, Any?>(entries) {
    var hook: EntryHook? = null
}
