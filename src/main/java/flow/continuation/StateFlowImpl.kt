package flow.continuation

import kotlinx.coroutines.flow.MutableStateFlow

/** The state flow itself (kotlinx `StateFlowImpl`): its value and collectors are kept by a kotlinx state flow. */
class StateFlowImpl(value: Any?) : MutableStateFlow<Any?> by MutableStateFlow(value)
