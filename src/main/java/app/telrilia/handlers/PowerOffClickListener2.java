package app.telrilia.handlers;

import android.view.View;

import com.ixtario.telrilia.Libmd;

/**
 * Holds no state, so one shared instance serves every power-off button.
 */
public final class PowerOffClickListener2 implements View.OnClickListener {
    public static final PowerOffClickListener2 INSTANCE = new PowerOffClickListener2();

    @Override
    public final void onClick(View view) {
        String tag = DeviceConnectionActivity.LOG_TAG;
        Libmd.mdSendPowerOff();
    }
}
