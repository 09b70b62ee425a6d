// Stands in for the minified RxRelay 2 BehaviorRelay; hands on to com.jakewharton.rxrelay2.BehaviorRelay.
package yb;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.Relay;
import io.reactivex.Observer;
import java.util.concurrent.atomic.AtomicReference;

public final class b<T> extends Relay<T> {
    public final AtomicReference<T> a = new AtomicReference<>();
    private final BehaviorRelay<T> r = BehaviorRelay.create();

    public static <T> b<T> j(T value) {
        b<T> relay = new b<>();
        relay.accept(value);
        return relay;
    }

    @Override public void accept(T value) {
        a.set(value);
        r.accept(value);
    }

    public T getValue() { return a.get(); }

    @Override public boolean hasObservers() { return r.hasObservers(); }

    @Override protected void subscribeActual(Observer<? super T> observer) { r.subscribe(observer); }
}
