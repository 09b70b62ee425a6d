// Stands in for kotlinx.coroutines' SafeCollector: only the spilled-field type of CollectContinuation.
package df;

public final class l_2 {
}
