package flow.continuation

/** The flow types ServiceBridge implements and collects with: kotlinx's, untyped. */
typealias Flow = kotlinx.coroutines.flow.Flow<Any?>

typealias FlowCollector = kotlinx.coroutines.flow.FlowCollector<Any?>
