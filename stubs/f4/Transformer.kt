// Stands in for datatransport's Transformer: turns an event payload into bytes.
package f4

fun interface Transformer {
    fun apply(value: Any?): Any?
}
