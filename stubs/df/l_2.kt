// Stands in for kotlinx.coroutines' SafeCollector: only the spilled-field type of CollectContinuation.
package df

class l_2
