// Stands in for Glide's Util.getSnapshot.
package util

object Snapshots {
    /** A copy to iterate while the original changes; nulls left out. */
    @JvmStatic
    fun copyOf(items: Collection<*>) = ArrayList(items.filterNotNull())
}
