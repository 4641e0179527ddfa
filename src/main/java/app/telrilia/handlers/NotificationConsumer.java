/*
 * Forwards each notification payload received from the device, together with its byte count, to
 * Libmd.mdHandleConnEvent.
 */
package app.telrilia.handlers;

import com.ixtario.telrilia.Libmd;

import io.reactivex.functions.Consumer;

/**
 * Hands each notification of the device to libmd.
 */
public final class NotificationConsumer implements Consumer<byte[]> {
    public final DeviceConnection connection;

    public NotificationConsumer(DeviceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void accept(byte[] value) {
        Libmd.mdHandleConnEvent(1, value, value.length);
    }
}
