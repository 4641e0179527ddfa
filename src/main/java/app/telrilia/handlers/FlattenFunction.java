/*
 * Identity function for flatMap over setupNotification's Observable<Observable<byte[]>>. Returning
 * the inner observable makes flatMap subscribe to it and emit each notification value downstream.
 */
package app.telrilia.handlers;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Turns the set-up notifications into the stream of their values.
 */
public final class FlattenFunction implements Function<Observable<byte[]>, ObservableSource<byte[]>> {
    public static final FlattenFunction INSTANCE = new FlattenFunction();

    @Override
    public ObservableSource<byte[]> apply(Observable<byte[]> notifications) {
        return notifications;
    }
}
