package at.privatra.sdk.ui.presentation.viewservices

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable

/** A read-only stream of requests from a view model to its view's services. */
interface ViewRequest<T> {
    val requests: Observable<T>
}

class ViewRequestImpl<T : Any> : ViewRequest<T> {
    private val relay = PublishRelay.create<T>().toSerialized()
    override val requests: Observable<T> = relay

    fun raise(request: T) = relay.accept(request)
}
