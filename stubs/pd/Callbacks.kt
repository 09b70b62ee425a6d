// Stand-ins for a library's consumer- and function-style callback interfaces.
package pd

fun interface Consumer {
    fun accept(value: Any?)
}

fun interface Function {
    fun apply(value: Any?): Any?
}
