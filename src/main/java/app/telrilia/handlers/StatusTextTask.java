/*
 * Runnable that sets the DeviceActivity status text view to the given text on whichever thread
 * runs it.
 */
package app.telrilia.handlers;

import com.ixtario.telrilia.DeviceActivity;

public final class StatusTextTask implements Runnable {
    public final CharSequence text;
    public final DeviceActivity activity;

    public StatusTextTask(DeviceActivity activity, CharSequence text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        activity.binding.statusText.setText(text);
    }
}
