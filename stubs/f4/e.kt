// Stands in for the datatransport Transformer (minified f4.e): turns an event payload into bytes.
package f4

fun interface e {
    fun apply(value: Any?): Any?
}
