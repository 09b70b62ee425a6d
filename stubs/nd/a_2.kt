// Stands in for the minified RxJava 2 CompositeDisposable wrapper; hands on to io.reactivex.disposables.CompositeDisposable.
package nd

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class a_2 : Disposable {
    private val d = CompositeDisposable()
    fun a(x: Disposable): Boolean = d.add(x)
    fun e(vararg x: Disposable): Boolean = d.addAll(*x)
    fun f() = d.clear()
    override fun dispose() = d.dispose()
    override fun isDisposed(): Boolean = d.isDisposed
}
