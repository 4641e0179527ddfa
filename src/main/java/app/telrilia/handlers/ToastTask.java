/*
 * Runnable that shows message as a long toast through the application context, for posting to the
 * UI thread from other threads.
 */
package app.telrilia.handlers;

import android.widget.Toast;

public final class ToastTask implements Runnable {
    public final String message;
    public final DeviceConnectionActivity activity;

    public ToastTask(DeviceConnectionActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
