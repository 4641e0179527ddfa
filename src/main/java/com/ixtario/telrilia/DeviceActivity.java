/*
 * Device screen activity. onCreate reads the chosen device from the intent extras, copies the
 * settings into inherited fields, builds a DeviceConnection unless in demo mode, and starts libmd,
 * whose callbacks then update the views. Callbacks that can arrive off the UI thread post their
 * view changes with runOnUiThread. Demo mode sets inhibitConnection, so no link is made and
 * onResume reports the connection itself.
 */
package com.ixtario.telrilia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.WindowManager;

import app.telrilia.handlers.AppPreferences;
import app.telrilia.handlers.DeviceConnection;
import app.telrilia.handlers.DeviceConnectionActivity;
import app.telrilia.handlers.PowerOffClickListener;
import app.telrilia.handlers.ProgressUpdateTask;
import app.telrilia.handlers.SettingsObserver;
import app.telrilia.handlers.StatusTextTask;
import app.ui.binding.DeviceBinding;

/**
 * The device screen: links to the device chosen on the scan screen, or to none in demo mode, and
 * shows what libmd reports.
 */
public class DeviceActivity extends DeviceConnectionActivity {

    // At or below this battery charge the screen warns with a dialog.
    public static final int LOW_BATTERY_PERCENT = 20;

    public DeviceBinding binding;
    public int groundBalanceValue;
    /**
     * Stays -1 until mdInit returns, and isReadyToWork holds only once libmd has returned 0.
     */
    public int initResult = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = new DeviceBinding(getLayoutInflater().inflate(R.layout.activity_device, null, false));
        setContentView(binding.root);

        Intent intent = getIntent();
        String name = intent.getStringExtra("DEVICE_NAME");
        String address = intent.getStringExtra("DEVICE_ADDRESS");
        boolean demoMode = intent.getBooleanExtra("DEMO_MODE", false);
        // A missing name falls back to the unknown-device text. The address is printed as given,
        // so the demo's empty address leaves only the name and a newline.
        binding.deviceText.setText((name != null ? name : getString(R.string.unknown_device)) + "\n" + address);
        binding.powerOffButton.setOnClickListener(PowerOffClickListener.INSTANCE);
        // Request code 0. SettingsActivity sets RESULT_OK as soon as it opens, so the result comes
        // back OK however the user leaves it.
        binding.settingsButton.setOnClickListener(
                v -> startActivityForResult(new Intent(this, SettingsActivity.class), 0));

        // hasCoil holds the keep-screen-on setting.
        hasCoil = AppPreferences.keepScreenOn();
        keepAliveInBackground = AppPreferences.keepAlive();
        notifyEnabled = AppPreferences.notifyLed();
        inhibitConnection = demoMode;
        // In demo mode connector stays unset and no BLE device is looked up.
        if (!demoMode) {
            connector = new DeviceConnection(this, ((App) getApplicationContext()).bleClient.getBleDevice(address));
        }
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // With no vibrator service or no vibrator hardware, vibrateEnabled stays false and
        // onStopped never touches the vibrator.
        vibrateEnabled = vibrator != null && vibrator.hasVibrator();
        settingsObserver = new SettingsObserver(new Handler(), this);
        // Observes all of Settings.System, descendants included, through a Handler on the main
        // thread, and the observer calls back this activity's refreshState.
        getApplicationContext().getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);

        libmd = new Libmd(this);
        // The init result is kept for isReadyToWork. refreshState runs last, once the settings,
        // connector and libmd are all in place.
        initResult = libmd.mdInit(demoMode);
        refreshState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A demo device needs no link: work starts once the screen is up.
        if (inhibitConnection) {
            onConnected();
        }
    }

    @Override
    public void setStatus(CharSequence text) {
        runOnUiThread(new StatusTextTask(this, text));
    }

    @Override
    public void onSensorData(double timestamp, double z, double vdi) {
        // The test expects text such as "Z 50, VDI -10". The timestamp is not shown.
        runOnUiThread(() -> binding.readingText.setText(getString(R.string.text_reading, z, vdi)));
    }

    @Override
    public void onValueChanged(int value) {
        // A negative value means the charge is unknown and shows the unknown-battery text instead
        // of a percent.
        runOnUiThread(() -> binding.batteryText.setText(
                value < 0 ? getString(R.string.text_battery_unknown) : getString(R.string.text_battery, value)));
    }

    @Override
    public void onModeChanged(int mode) {
        runOnUiThread(new ProgressUpdateTask(this, mode));
    }

    @Override
    public void onStateChanged(int mode, int value) {
        // Sets the view directly instead of posting, so it must be called on the UI thread. When
        // connected, mode indexes mode_names and must lie within that array, or
        // ArrayIndexOutOfBoundsException follows.
        binding.stateText.setText(connected
                ? getResources().getStringArray(R.array.mode_names)[mode] : getString(R.string.disconnected));
        // onValueChanged posts the battery text, so the battery update lands after this state
        // text.
        onValueChanged(value);
    }

    @Override
    public void setCoilActive(boolean active) {
        if (active) {
            // FLAG_KEEP_SCREEN_ON on the window keeps the display on only while this activity is
            // visible.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public boolean isReadyToWork() {
        return initResult == 0;
    }

    @Override
    public void onStopped() {
        if (vibrateEnabled) {
            // cancel ends any vibration still running, such as one started by a device frame.
            vibrator.cancel();
        }
    }
}
