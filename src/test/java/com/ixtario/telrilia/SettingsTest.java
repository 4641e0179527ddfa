/*
 * Checks the settings flow. A demo DeviceActivity opens SettingsActivity, whose switches and theme
 * chooser write AppPreferences, and DeviceActivity applies those preferences when the settings
 * result comes back. Tests store values first, click views directly and reach dialogs through
 * ShadowDialog. Night-mode timing is measured with the main looper clock.
 */
package com.ixtario.telrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.telrilia.handlers.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void destroyActivities() {
        TestSupport.destroyAll();
    }

    private static DeviceActivity openDemo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class)
                .putExtra("DEVICE_NAME", "Device Demo").putExtra("DEVICE_ADDRESS", "").putExtra("DEMO_MODE", true);
        return TestSupport.build(DeviceActivity.class, intent).setup().get();
    }

    private static SettingsActivity openSettings() {
        return TestSupport.build(SettingsActivity.class, null).setup().get();
    }

    private static RecyclerView themeList(Dialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.themeList);
        // Idling first runs the dialog's pending work, so the adapter's latest data is bound.
        // Measuring and laying out in a 1000 by 1000 box then makes its rows exist as children.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private static boolean bold(RecyclerView list, int row) {
        TextView text = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_text);
        Typeface typeface = text.getTypeface();
        // A null typeface counts as not bold; otherwise the BOLD bit of the style decides.
        return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
    }

    @Test
    public void settingsButtonOpensTheSettingsScreen() {
        DeviceActivity activity = openDemo();
        activity.binding.settingsButton.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The settings button must start SettingsActivity for a result with request code 0.
        assertEquals(0, opened.requestCode);
    }

    @Test
    public void switchesShowAndStoreTheSettings() {
        // Only keep-screen-on is stored, yet keep-alive shows checked, so its default is on. One
        // click on each switch must turn all three preferences off and set RESULT_OK.
        AppPreferences.put(AppPreferences.KEEP_SCREEN_ON, true);
        SettingsActivity activity = openSettings();
        SwitchCompat keepScreenOn = activity.findViewById(R.id.keepScreenOnSwitch);
        SwitchCompat keepAlive = activity.findViewById(R.id.keepAliveSwitch);
        SwitchCompat notifyLed = activity.findViewById(R.id.notifyLedSwitch);
        assertTrue(keepScreenOn.isChecked());
        assertTrue(keepAlive.isChecked());
        keepScreenOn.performClick();
        keepAlive.performClick();
        notifyLed.performClick();
        assertFalse(AppPreferences.keepScreenOn());
        assertFalse(AppPreferences.keepAlive());
        assertFalse(AppPreferences.notifyLed());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void themeChooserMovesTheBoldRowAndConfirmStoresTheMode() {
        AppPreferences.setThemeMode(1);
        SettingsActivity activity = openSettings();
        activity.findViewById(R.id.themeRow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = themeList(dialog);
        // There are three rows with Night third. Stored mode 1 makes row 1 bold, so the bold row
        // follows the mode index.
        assertEquals(3, list.getChildCount());
        assertEquals("Night", ((TextView) list.getChildAt(2).findViewById(R.id.item_text)).getText().toString());
        assertTrue(bold(list, 1));
        assertFalse(bold(list, 2));
        list.getChildAt(2).performClick();
        // Calling themeList again idles and lays out once more, so the click's rebinding shows
        // before checking that bold moved to row 2.
        themeList(dialog);
        assertTrue(bold(list, 2));
        assertFalse(bold(list, 1));
        dialog.findViewById(R.id.confirmButton).performClick();
        // Confirm stores the chosen index 2 and dismisses the dialog.
        assertEquals(2, AppPreferences.themeMode());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelledThemeChooserStoresNothing() {
        SettingsActivity activity = openSettings();
        activity.findViewById(R.id.themeRow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        themeList(dialog).getChildAt(2).performClick();
        // Cancel after choosing Night leaves the stored mode at 0 and still dismisses the dialog.
        dialog.findViewById(R.id.cancelButton).performClick();
        assertEquals(0, AppPreferences.themeMode());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void returnedSettingsApplyAndANewNightModeFollowsAfter600Ms() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        AppPreferences.setThemeMode(1);
        DeviceActivity activity = openDemo();
        // These values are stored after the activity started, so they can reach it only through
        // the settings result handling below.
        AppPreferences.put(AppPreferences.KEEP_SCREEN_ON, true);
        AppPreferences.put(AppPreferences.KEEP_ALIVE, false);
        AppPreferences.setThemeMode(2);
        activity.binding.settingsButton.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // RESULT_CANCELED applies nothing, so hasCoil stays false and keepAliveInBackground stays
        // true. The second round, with RESULT_OK, flips both.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(activity.hasCoil);
        assertTrue(activity.keepAliveInBackground);
        activity.binding.settingsButton.performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(activity.hasCoil);
        assertFalse(activity.keepAliveInBackground);
        // The night-mode switch is delayed. At 500 ms it is still MODE_NIGHT_NO, and after 100 ms
        // more, 600 in all, it becomes MODE_NIGHT_YES from stored mode 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
