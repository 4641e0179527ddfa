/*
 * Wraps the activity's refreshState in a Runnable, so the call can be posted to a Handler or to
 * runOnUiThread.
 */
package app.telrilia.handlers;

/**
 * Shows the current state of the device screen.
 */
public final class ActivityRefreshTask implements Runnable {
    public final DeviceConnectionActivity activity;

    public ActivityRefreshTask(DeviceConnectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshState();
    }
}
