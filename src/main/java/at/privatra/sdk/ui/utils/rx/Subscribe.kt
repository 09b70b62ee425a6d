package at.privatra.sdk.ui.utils.rx

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** Delivers each item on the main thread. */
infix fun <T> Observable<T>.subscribeMain(onNext: (T) -> Unit): Disposable =
    observeOn(AndroidSchedulers.mainThread()).subscribe { onNext(it) }

/** Subscribes on an IO thread; items arrive on the thread that emits them. */
infix fun <T> Observable<T>.subscribeIO(onNext: (T) -> Unit): Disposable =
    subscribeOn(Schedulers.io()).subscribe { onNext(it) }

infix fun <T : Any> io.reactivex.rxjava3.core.Observable<T>.subscribeMain(onNext: (T) -> Unit): io.reactivex.rxjava3.disposables.Disposable =
    observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe { onNext(it) }

infix fun <T : Any> io.reactivex.rxjava3.core.Observable<T>.subscribeIO(onNext: (T) -> Unit): io.reactivex.rxjava3.disposables.Disposable =
    subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe { onNext(it) }
