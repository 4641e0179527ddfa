/*
 * Robolectric helpers shared by the tests. build records each activity controller so destroyAll
 * can end them all after a test. bluetooth grants the scan permissions and sets the shadow
 * adapter, advertise hands a built scan result to every registered LE scan callback, and idleUntil
 * keeps the main looper running while the BLE library's threads deliver results.
 */
package com.ixtario.telrilia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.os.SystemClock;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Sets up the Bluetooth host and waits for the BLE library's threads. */
final class TestSupport {
    static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Static, so it outlives a single test. destroyAll must empty it, or later tests would end
     * activities they never built.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Creates the activity; destroyAll() ends it, so no night-mode change recreates it later. */
    static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller;
    }

    static void destroyAll() {
        // Every recorded controller is paused, stopped and destroyed in that order, whatever state
        // it reached.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        started.clear();
    }

    static BluetoothAdapter bluetooth(boolean enabled) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(enabled);
        return adapter;
    }

    /** Runs the main looper until the condition holds, the BLE library working on its own threads. */
    static void idleUntil(BooleanSupplier condition) {
        // The five-second limit is wall-clock time, not looper time, because the awaited work runs
        // on other threads. The 5 ms sleep gives those threads time between idles.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Advertises a device, with the service UUID when given, to every running scan. */
    static BluetoothDevice advertise(String address, String name, UUID service) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        // Each record entry starts with a length byte counting the bytes after it. It is 2 for
        // this entry's two bytes, and 17 below for one type byte plus the 16 UUID bytes.
        record.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        if (service != null) {
            // Writing the low 64 bits first in little-endian order puts the UUID's bytes in
            // reverse of their usual order.
            ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                    .putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
            record.write(17);
            record.write(0x07);
            record.write(uuid.array(), 0, 16);
        }
        // ScanRecord.parseFromBytes is hidden from the public SDK, so it is called through
        // reflection.
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, record.toByteArray()));
        ScanResult result = new ScanResult(device, scanRecord, -50, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(1, result);
        }
        return device;
    }
}
