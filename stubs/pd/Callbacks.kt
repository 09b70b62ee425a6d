// Stand-ins for the minified consumer- and function-style callback interfaces (pd.b, pd.c).
package pd

fun interface b {
    fun accept(o: Any?)
}

fun interface c {
    fun apply(value: Any?): Any?
}
