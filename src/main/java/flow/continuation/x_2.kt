package flow.continuation

import kotlinx.coroutines.flow.MutableStateFlow

/** A state flow whose value can be set (kotlinx `MutableStateFlow`); [ReadonlyStateFlow] is a read-only view of one. */
interface x_2 : MutableStateFlow<Any?>
