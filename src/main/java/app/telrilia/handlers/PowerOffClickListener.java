/*
 * Click listener that asks libmd to send the power-off command. The clicked view is ignored, so
 * one instance fits any button.
 */
package app.telrilia.handlers;

import android.view.View;

import com.ixtario.telrilia.Libmd;

/**
 * Holds no state, so one shared instance serves every power-off button.
 */
public final class PowerOffClickListener implements View.OnClickListener {
    public static final PowerOffClickListener INSTANCE = new PowerOffClickListener();

    @Override
    public final void onClick(View view) {
        Libmd.mdSendPowerOff();
    }
}
