package app.receivers

/** A part of the measurement runtime that is initialized once before use. */
abstract class RuntimeComponent(@JvmField protected val runtime: MeasurementRuntime) {

    var isInitialized = false
        private set

    protected fun ensureInitialized() {
        if (!isInitialized) throw IllegalStateException("Not initialized")
    }

    /** Returns false when the base should mark the component initialized. */
    abstract fun onInitialize(): Boolean

    fun initialize() {
        if (isInitialized) throw IllegalStateException("Can't initialize twice")
        if (!onInitialize()) isInitialized = true
    }
}
