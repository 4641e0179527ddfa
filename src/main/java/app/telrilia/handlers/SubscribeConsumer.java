/*
 * Stateless consumer for subscription start. It only writes a debug log line, and the Disposable
 * it receives is neither stored nor disposed.
 */
package app.telrilia.handlers;

import android.util.Log;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Logs the start of a link to the device.
 */
public final class SubscribeConsumer implements Consumer<Disposable> {
    public static final SubscribeConsumer INSTANCE = new SubscribeConsumer();

    @Override
    public void accept(Disposable disposable) {
        Log.d(DeviceConnection.TAG, "Connecting");
    }
}
