/*
 * Stateless Rx error consumer that writes each error to the log at warning level under the App tag
 * and never rethrows it.
 */
package app.telrilia.handlers;

import android.util.Log;

import com.ixtario.telrilia.App;

import io.reactivex.functions.Consumer;

/**
 * Logs the errors that Rx cannot deliver, such as those of an already disposed subscription.
 */
public final class RxErrorHandler implements Consumer<Throwable> {
    public static final RxErrorHandler INSTANCE = new RxErrorHandler();

    @Override
    public void accept(Throwable error) {
        Log.w(App.TAG, "Undeliverable Rx error", error);
    }
}
