/*
 * Settings screen that binds three switches to their AppPreferences keys and opens the theme
 * chooser from the theme row, saving each change at once. Nothing is applied here: the caller
 * reads the stored values once this screen returns.
 */
package com.ixtario.telrilia;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import app.telrilia.handlers.AppPreferences;
import app.ui.theme.ThemeSettings;

/**
 * The settings screen, opened from the device screen: each switch and the chosen theme are stored
 * at once, and the screen returns RESULT_OK so the device screen applies them.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        bindSwitch(R.id.keepScreenOnSwitch, AppPreferences.KEEP_SCREEN_ON, AppPreferences.keepScreenOn());
        bindSwitch(R.id.keepAliveSwitch, AppPreferences.KEEP_ALIVE, AppPreferences.keepAlive());
        bindSwitch(R.id.notifyLedSwitch, AppPreferences.NOTIFY_LED, AppPreferences.notifyLed());
        // The chosen mode is only stored; no night mode is applied on this screen.
        findViewById(R.id.themeRow).setOnClickListener(v -> new ThemeSettings()
                .show(this, AppPreferences.themeMode(), (dialog, mode) -> AppPreferences.setThemeMode(mode)));
        // Set up front, so the result is RESULT_OK even if the user changes nothing or leaves with
        // Back.
        setResult(RESULT_OK);
    }

    public final void bindSwitch(int id, String key, boolean checked) {
        SwitchCompat view = findViewById(id);
        // The checked state is set before the listener is attached, so restoring it does not write
        // the preference back.
        view.setChecked(checked);
        view.setOnCheckedChangeListener((button, isChecked) -> AppPreferences.put(key, isChecked));
    }
}
