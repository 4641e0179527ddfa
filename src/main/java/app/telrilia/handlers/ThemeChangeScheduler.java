/*
 * Runnable that sets AppCompat's default night mode for the whole app. AppCompat applies the mode
 * to running AppCompat activities, which may recreate them.
 */
package app.telrilia.handlers;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Applies a new night mode to the app.
 */
public final class ThemeChangeScheduler implements Runnable {
    public final DeviceConnectionActivity activity;
    public final int mode;

    public ThemeChangeScheduler(DeviceConnectionActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
