/*
 * Error handler for the link's Rx subscription. Every error, whatever its type, is logged under
 * DeviceConnection's tag and reported to the connection's listener as onDisconnected.
 */
package app.telrilia.handlers;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * A failed link is a disconnection.
 */
public final class ErrorConsumer implements Consumer<Throwable> {
    public final DeviceConnection connection;

    public ErrorConsumer(DeviceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void accept(Throwable error) {
        Log.e(DeviceConnection.TAG, "Link failed", error);
        connection.listener.onDisconnected();
    }
}
