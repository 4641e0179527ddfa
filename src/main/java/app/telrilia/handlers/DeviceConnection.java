/*
 * Holds the Rx state for one BLE device. The caller builds connectionObservable and subscribes to
 * it. setupNotification turns on the notify characteristic and tells the listener once it is on.
 * write sends Base64-encoded payloads to the write characteristic over the first connection
 * connectionObservable emits. The subscriptions that write makes are gathered in
 * compositeDisposable, so they can all be disposed together.
 */
package app.telrilia.handlers;

import android.util.Base64;
import android.util.Log;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.UUID;

/**
 * The BLE link to one device: a serial-over-BLE service whose device-to-app bytes arrive as
 * notifications of one characteristic and whose app-to-device bytes are written to another.
 */
public final class DeviceConnection {
    public static final String TAG = DeviceConnection.class.getSimpleName();

    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    /**
     * Writes made after the handshake. Each goes straight to the BLE library, whose operation
     * queue sends them one at a time, in the order they were added.
     */
    public final class WriteQueue {
        public void add(String valueB64) {
            write(valueB64);
        }
    }

    public final ConnectionListener listener;
    public final RxBleDevice bleDevice;
    public final PublishSubject<Boolean> disconnectTrigger = PublishSubject.create();
    public final CompositeDisposable compositeDisposable = new CompositeDisposable();
    public final WriteQueue writeQueue = new WriteQueue();
    /**
     * Must be assigned before the first write, or write throws NullPointerException.
     */
    public Observable<RxBleConnection> connectionObservable;
    /**
     * volatile so that a write from one thread is seen at once by readers on another.
     */
    public volatile boolean ready;

    public DeviceConnection(ConnectionListener listener, RxBleDevice bleDevice) {
        this.listener = listener;
        this.bleDevice = bleDevice;
    }

    public boolean isConnected() {
        // Asks the library for the live state on each call, so this is false while connecting or
        // disconnecting, as well as when disconnected.
        return bleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
    }

    /**
     * Sets up the device's notifications; the listener hears of the link once they are on.
     */
    public Observable<Observable<byte[]>> setupNotification(RxBleConnection connection) {
        // doOnNext fires once for each notification observable emitted, that is once per
        // successful notification setup, not once per received value.
        return connection.setupNotification(NOTIFY_UUID).doOnNext(notifications -> listener.onConnected());
    }

    public void write(String valueB64) {
        // NO_WRAP expects no line breaks. Malformed Base64 makes decode throw
        // IllegalArgumentException on the caller's thread, before any write is queued.
        byte[] value = Base64.decode(valueB64, Base64.NO_WRAP);
        // firstOrError takes the current connection, or fails with NoSuchElementException if the
        // observable completes without emitting one. A failed write is only logged, so the caller
        // is never told.
        compositeDisposable.add(connectionObservable.firstOrError()
                .flatMap(connection -> connection.writeCharacteristic(WRITE_UUID, value))
                .subscribe(written -> { }, error -> Log.e(TAG, "Write failed", error)));
    }

    /**
     * The device's name, or null where it may not be read.
     */
    public static String readDeviceName(RxBleDevice device) {
        try {
            // getName can throw SecurityException when the Bluetooth permission is not held. That
            // case is logged and mapped to null, the same result as an unknown name.
            return device.getName();
        } catch (SecurityException e) {
            Log.w(TAG, "No permission to read the device name", e);
            return null;
        }
    }
}
