/*
 * Runnable that carries one battery reading and shows the low-battery dialog only when the reading
 * is at or below DeviceActivity.LOW_BATTERY_PERCENT.
 */
package app.telrilia.handlers;

import com.ixtario.telrilia.App;
import com.ixtario.telrilia.DeviceActivity;
import com.ixtario.telrilia.R;

/**
 * Warns with a dialog when the battery charge is at or below the screen's low-battery percent.
 */
public final class LowBatteryDialogTask implements Runnable {
    public final DeviceConnectionActivity activity;
    public final int value;

    public LowBatteryDialogTask(DeviceConnectionActivity activity, int value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void run() {
        // With the limit at 20, a reading of 20 shows the dialog and 21 does not. The reading is
        // also formatted into the message text.
        if (value <= DeviceActivity.LOW_BATTERY_PERCENT) {
            App.showDieDialog(activity, activity.getString(R.string.text_low_battery_title),
                    activity.getString(R.string.text_low_battery, value), false);
        }
    }
}
