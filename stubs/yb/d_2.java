// Stands in for the minified RxRelay 2 PublishRelay; hands on to com.jakewharton.rxrelay2.PublishRelay.
package yb;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import io.reactivex.Observer;

public final class d_2<T> extends Relay<T> {
    private final PublishRelay<T> r = PublishRelay.create();

    @Override public void accept(T value) { r.accept(value); }

    @Override public boolean hasObservers() { return r.hasObservers(); }

    @Override protected void subscribeActual(Observer<? super T> observer) { r.subscribe(observer); }
}
