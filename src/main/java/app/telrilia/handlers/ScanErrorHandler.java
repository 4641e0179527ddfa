/*
 * Error consumer for the scan subscription. It logs the failure under the scan screen's tag and
 * calls setScanning(false), the same call ScanStopTask makes when the timer runs out.
 */
package app.telrilia.handlers;

import android.util.Log;

import com.ixtario.telrilia.ScanActivity;

import io.reactivex.functions.Consumer;

/**
 * Logs a failed scan and ends it, so the screen shows one of the finished states.
 */
public final class ScanErrorHandler implements Consumer<Throwable> {
    public final ScanActivity activity;

    public ScanErrorHandler(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Throwable error) {
        Log.e(ScanActivity.TAG, "Scan failed", error);
        activity.setScanning(false);
    }
}
