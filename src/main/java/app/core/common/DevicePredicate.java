/*
 * Filters BLE scan results down to devices that advertise DeviceConnection's serial service UUID.
 * The single stateless INSTANCE can be passed wherever an Rx Predicate<ScanResult> is expected.
 */
package app.core.common;

import android.os.ParcelUuid;

import app.telrilia.handlers.DeviceConnection;

import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.functions.Predicate;

import java.util.List;

/**
 * Passes the scan results of supported devices: those that advertise the device's serial service.
 */
public final class DevicePredicate implements Predicate<ScanResult> {
    public static final DevicePredicate INSTANCE = new DevicePredicate();

    @Override
    public boolean test(ScanResult result) {
        List<ParcelUuid> uuids = result.getScanRecord().getServiceUuids();
        // getServiceUuids is null when the advertisement carries no service UUIDs, and that counts
        // as unsupported. ParcelUuid compares by the UUID it wraps, so a new wrapper still
        // matches.
        return uuids != null && uuids.contains(new ParcelUuid(DeviceConnection.SERVICE_UUID));
    }
}
