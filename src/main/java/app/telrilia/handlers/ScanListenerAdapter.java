/*
 * Holds the scan screen, so the device list's click callback can reach it through this adapter.
 */
package app.telrilia.handlers;

import com.ixtario.telrilia.ScanActivity;

/**
 * Hands the scan screen to the device list, which opens the tapped device through it.
 */
public final class ScanListenerAdapter implements DeviceListAdapter.DeviceClickListener {
    public final ScanActivity activity;

    public ScanListenerAdapter(ScanActivity activity) {
        this.activity = activity;
    }
}
