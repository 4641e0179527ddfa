/*
 * Runnable that applies a ground-balance value to the DeviceActivity screen: it moves the seek
 * bar, shows the number, switches the mode label to manual and stores the value.
 */
package app.telrilia.handlers;

import com.ixtario.telrilia.DeviceActivity;
import com.ixtario.telrilia.R;

public final class ProgressUpdateTask implements Runnable {
    public final int progress;
    public final DeviceActivity activity;

    public ProgressUpdateTask(DeviceActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void run() {
        activity.binding.groundBalance.seekBar.setProgress(progress);
        activity.binding.groundBalance.valueText.setText(String.valueOf(progress));
        activity.binding.groundBalance.modeText.setText(R.string.text_gb_mode_manual);
        activity.groundBalanceValue = progress;
    }
}
