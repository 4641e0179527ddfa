/*
 * Runnable that asks the activity to switch the coil on only when enabled is true, the activity
 * has a coil and its mode is 1.
 */
package app.telrilia.handlers;

public final class CoilStateTask implements Runnable {
    public final boolean enabled;
    public final DeviceConnectionActivity activity;

    public CoilStateTask(DeviceConnectionActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        activity.setCoilActive(enabled && activity.hasCoil && activity.mode == 1);
    }
}
