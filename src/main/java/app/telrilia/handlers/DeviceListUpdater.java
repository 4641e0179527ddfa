/*
 * Consumes scan results. Each device not yet in the scan screen's adapter is appended and the
 * screen switches to its found state. Repeats of an address already listed are dropped.
 */
package app.telrilia.handlers;

import com.ixtario.telrilia.ScanActivity;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.functions.Consumer;

/**
 * Lists each scanned device once, by MAC address, and shows the list while the scan goes on.
 */
public final class DeviceListUpdater implements Consumer<ScanResult> {
    public final ScanActivity activity;

    public DeviceListUpdater(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(ScanResult result) {
        DeviceListAdapter adapter = activity.scanAdapter;
        String address = result.getBleDevice().getMacAddress();
        // Linear search by MAC address. The first result seen for a device is kept, so later
        // advertisements from it, even with a newer signal strength, are ignored.
        for (ScanResult listed : adapter.devices) {
            if (listed.getBleDevice().getMacAddress().equals(address)) {
                return;
            }
        }
        adapter.devices.add(result);
        adapter.notifyDataSetChanged();
        // Reached only for a new device, so the found state is set again on each new one.
        activity.setState(ScanActivity.ScanState.STATE_SEARCHING_FOUND);
    }
}
