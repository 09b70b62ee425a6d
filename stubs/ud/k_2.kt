// Stands in for the minified merged Rx operator classes (kind 0 distinctUntilChanged, kind 1 skip(1); n = filter).
package ud

fun <T> k_2(s: io.reactivex.ObservableSource<T>, kind: Int): io.reactivex.Observable<T> =
    io.reactivex.Observable.wrap(s).let { if (kind == 0) it.distinctUntilChanged() else it.skip(1) }

fun <T : Any> k_2(s: io.reactivex.rxjava3.core.ObservableSource<T>, kind: Int): io.reactivex.rxjava3.core.Observable<T> =
    io.reactivex.rxjava3.core.Observable.wrap(s).let { if (kind == 0) it.distinctUntilChanged() else it.skip(1) }

@Suppress("UNUSED_PARAMETER")
fun <T> n(s: io.reactivex.ObservableSource<T>, p: io.reactivex.functions.Predicate<in T>, kind: Int): io.reactivex.Observable<T> =
    io.reactivex.Observable.wrap(s).filter(p)
