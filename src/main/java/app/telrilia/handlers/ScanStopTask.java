/*
 * Runnable that ends scanning through the scan screen's setScanning(false), the same call
 * ScanErrorHandler makes on failure.
 */
package app.telrilia.handlers;

import com.ixtario.telrilia.ScanActivity;

/**
 * Stops the scan when the scan period is over.
 */
public final class ScanStopTask implements Runnable {
    public final ScanActivity activity;

    public ScanStopTask(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setScanning(false);
    }
}
