/*
 * Reads and writes the app's boolean switches and its theme choice in the default
 * SharedPreferences. The store is looked up again from App.getContext() on every call, so readers
 * always see the latest writes, and App must have its context before the first call. Theme choices
 * are stored as ThemeAdapter.ThemeMode numbers and become AppCompat night modes only in
 * getDayNightMode.
 */
package app.telrilia.handlers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import app.ui.theme.ThemeAdapter;

import com.ixtario.telrilia.App;

/**
 * The user's settings, kept in the app's default shared preferences.
 */
@SuppressWarnings("deprecation")
public final class AppPreferences {
    public static final String KEEP_SCREEN_ON = "keep_screen_on";
    public static final String KEEP_ALIVE = "keep_alive";
    public static final String NOTIFY_LED = "notify_led";
    public static final String THEME_MODE = "theme_mode";

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    /**
     * A key that was never written reads as false here, but as true for keepAlive and notifyLed
     * below.
     */
    public static boolean keepScreenOn() {
        return preferences().getBoolean(KEEP_SCREEN_ON, false);
    }

    public static boolean keepAlive() {
        return preferences().getBoolean(KEEP_ALIVE, true);
    }

    public static boolean notifyLed() {
        return preferences().getBoolean(NOTIFY_LED, true);
    }

    public static void put(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value. If another type is already stored under the same
        // key, the boolean getters throw ClassCastException.
        preferences().edit().putBoolean(key, value).apply();
    }

    /**
     * The chosen theme as a ThemeMode value: 0 system, 1 day, 2 night.
     */
    public static int themeMode() {
        return preferences().getInt(THEME_MODE, ThemeAdapter.ThemeMode.ITEM_SYSTEM.value);
    }

    public static void setThemeMode(int mode) {
        preferences().edit().putInt(THEME_MODE, mode).apply();
    }

    /**
     * The chosen theme as an AppCompatDelegate night mode. Day and night share their values, but
     * system is MODE_NIGHT_FOLLOW_SYSTEM: 0 would be AppCompatDelegate's auto-time mode.
     */
    public static int getDayNightMode() {
        int mode = themeMode();
        // For example, a stored 2 (night) passes through unchanged, and a stored 0 becomes
        // MODE_NIGHT_FOLLOW_SYSTEM.
        return mode == ThemeAdapter.ThemeMode.ITEM_SYSTEM.value ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : mode;
    }
}
