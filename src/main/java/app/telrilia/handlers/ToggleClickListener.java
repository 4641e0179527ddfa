/*
 * Click listener that flips the scan screen's toggle switch through its binding, whichever view
 * was clicked, so a larger row can act as the switch.
 */
package app.telrilia.handlers;

import android.view.View;

import com.ixtario.telrilia.ScanActivity;

/**
 * A tap anywhere on the switch row toggles its switch.
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final ScanActivity activity;

    public ToggleClickListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.binding.content.toggle.toggle();
    }
}
