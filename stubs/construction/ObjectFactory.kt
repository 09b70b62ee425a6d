// Stands in for Gson's ObjectConstructor: makes a new instance of one type.
package construction

interface ObjectFactory {
    fun construct(): Any?
}
