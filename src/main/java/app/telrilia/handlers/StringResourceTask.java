/*
 * Runnable that looks up the string resource resId through the activity's resources;
 * onDisconnected posts it to the UI thread.
 */
package app.telrilia.handlers;

public final class StringResourceTask implements Runnable {
    public final int resId;
    public final DeviceConnectionActivity activity;

    public StringResourceTask(DeviceConnectionActivity activity, int resId) {
        this.activity = activity;
        this.resId = resId;
    }

    @Override
    public final void run() {
        activity.getResources().getString(resId);
    }
}
