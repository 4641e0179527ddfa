/*
 * Drives ScanActivity under Robolectric with a shadow Bluetooth adapter. Each test sets the
 * adapter and permissions through TestSupport and builds the activity. It then feeds in
 * advertisements, permission or activity results, or clock advances, and checks currentState, the
 * shown view-flipper child, the list and the started intents. Scan results arrive from the BLE
 * library's own threads, so waits use idleUntil, while the ten-second scan end is reached by
 * advancing the main looper clock.
 */
package com.ixtario.telrilia;

import static com.ixtario.telrilia.TestSupport.advertise;
import static com.ixtario.telrilia.TestSupport.bluetooth;
import static com.ixtario.telrilia.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import app.telrilia.handlers.AppPreferences;
import app.telrilia.handlers.DeviceConnection;
import app.telrilia.handlers.RxErrorHandler;

import com.ixtario.telrilia.ScanActivity.ScanState;
import com.polidea.rxandroidble2.RxBleClient;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @After
    public void destroyActivities() {
        TestSupport.destroyAll();
    }

    /**
     * Runs create through resume, so by return the activity has already acted on the Bluetooth and
     * permission state.
     */
    private static ActivityController<ScanActivity> start() {
        return TestSupport.build(ScanActivity.class, null).setup();
    }

    /** Waits for the scan to reach the Bluetooth host, then advertises the devices to it. */
    private static void advertiseDetector(ScanActivity activity) {
        // Advertising before the scanner registers a callback would reach no one, because
        // advertise only calls the callbacks present at that moment.
        idleUntil(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        advertise("00:11:22:33:44:55", "Detector", DeviceConnection.SERVICE_UUID);
    }

    private static RecyclerView laidOutList(ScanActivity activity) {
        RecyclerView list = activity.binding.content.list;
        // A RecyclerView creates no row views until it is measured and laid out. Laying it out in
        // a 1000 by 1000 box lets getChildAt return the rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private static void tapOk() {
        // Clicks okButton on the most recently shown dialog; the tests use it after the Bluetooth
        // error dialogs appear.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
    }

    @Test
    public void appCreatesTheBleClientAndRxErrorHandler() {
        // No activity is built here, so the App instance Robolectric creates must already hold the
        // client and have installed the error handler.
        assertNotNull(((App) RuntimeEnvironment.getApplication()).bleClient);
        assertSame(RxErrorHandler.INSTANCE, RxJavaPlugins.getErrorHandler());
    }

    @Test
    public void startsInTheStoredNightModeWithADividedList() {
        bluetooth(true);
        AppPreferences.setThemeMode(2);
        // Only create() runs, so the night mode, list decoration and flipper children checked here
        // are all set in onCreate. Stored mode 2 maps to MODE_NIGHT_YES, and in the next test 0
        // maps to MODE_NIGHT_FOLLOW_SYSTEM.
        ScanActivity activity = TestSupport.build(ScanActivity.class, null).create().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(1, activity.binding.content.list.getItemDecorationCount());
        assertEquals(4, activity.binding.viewFlipper.getChildCount());
    }

    @Test
    public void systemThemeFollowsTheSystem() {
        bluetooth(true);
        AppPreferences.setThemeMode(0);
        TestSupport.build(ScanActivity.class, null).create();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void withoutBluetoothShowsTheOffFrameAndADialogWhoseOkCloses() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        App app = (App) RuntimeEnvironment.getApplication();
        // The App built its client before the adapter was marked unsupported, so a fresh client is
        // created after the change.
        app.bleClient = RxBleClient.create(app);
        ScanActivity activity = start().get();
        assertEquals(ScanState.STATE_BLE_OFF, activity.currentState);
        assertEquals(0, activity.binding.viewFlipper.getDisplayedChild());
        tapOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothOffAsksToEnableItAndOkScans() {
        BluetoothAdapter adapter = bluetooth(false);
        ScanActivity activity = start().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // The enable request is expected under request code 1. The adapter is switched on before
        // the OK result arrives, so the search starts and flipper child 3 shows.
        assertEquals(1, request.requestCode);
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(ScanState.STATE_SEARCHING, activity.currentState);
        assertEquals(3, activity.binding.viewFlipper.getDisplayedChild());
    }

    @Test
    public void bluetoothLeftOffShowsTheErrorDialog() {
        bluetooth(false);
        ScanActivity activity = start().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled enable request shows the ble_not_granted message in msgTextView, and OK on
        // that dialog finishes the activity.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.ble_not_granted),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msgTextView)).getText().toString());
        tapOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPermissionsAreRequestedAndGrantedOnesScan() {
        // Unlike bluetooth(true), this enables the adapter without granting
        // TestSupport.PERMISSIONS. The activity therefore requests them with code 9358 and stays
        // in STATE_BLE_OFF until they come back.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ScanActivity activity = start().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(9358, request.requestCode);
        assertEquals(ScanState.STATE_BLE_OFF, activity.currentState);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A zero-filled results array marks every permission granted, since
        // PackageManager.PERMISSION_GRANTED is 0.
        activity.onRequestPermissionsResult(9358, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertEquals(ScanState.STATE_SEARCHING, activity.currentState);
    }

    @Test
    public void deniedPermissionsShowTheOffFrame() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ScanActivity activity = start().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // -1 is PackageManager.PERMISSION_DENIED. Denying only the first permission is enough to
        // keep the off frame and leave no scan subscription.
        results[0] = -1;
        activity.onRequestPermissionsResult(9358, request.requestedPermissions, results);
        assertEquals(ScanState.STATE_BLE_OFF, activity.currentState);
        assertNull(activity.scanSubscription);
    }

    @Test
    public void scanListsEachSupportedDeviceOnceThenStopsAfterTenSeconds() {
        bluetooth(true);
        ScanActivity activity = start().get();
        assertEquals(ScanState.STATE_SEARCHING, activity.currentState);
        advertiseDetector(activity);
        // The Detector address is advertised a second time, an unnamed device once with the
        // service UUID, and a named device once with a random UUID. Two rows must result: the
        // repeated address counted once and the device without the service left out.
        advertise("00:11:22:33:44:55", "Detector", DeviceConnection.SERVICE_UUID);
        advertise("00:11:22:33:44:66", null, DeviceConnection.SERVICE_UUID);
        advertise("00:11:22:33:44:77", "Headphones", UUID.randomUUID());
        idleUntil(() -> activity.scanAdapter.getItemCount() == 2);
        assertEquals(ScanState.STATE_SEARCHING_FOUND, activity.currentState);
        RecyclerView list = laidOutList(activity);
        assertEquals("Detector", ((TextView) list.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
        // The unnamed device shows the unknown_device string in place of a name.
        assertEquals(activity.getString(R.string.unknown_device),
                ((TextView) list.getChildAt(1).findViewById(R.id.item_text)).getText().toString());
        // Advancing the main looper clock ten seconds ends the scan. Because rows exist the state
        // becomes STATE_FIN_FOUND, and scanSubscription is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(ScanState.STATE_FIN_FOUND, activity.currentState);
        assertNull(activity.scanSubscription);
    }

    @Test
    public void scanWithNothingFoundShowsNotFoundAndTryAgainScansAgain() {
        bluetooth(true);
        ScanActivity activity = start().get();
        // With nothing advertised, the ten-second end gives STATE_FIN_NOT_FOUND on flipper child
        // 2, and that frame's button starts a new search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(ScanState.STATE_FIN_NOT_FOUND, activity.currentState);
        assertEquals(2, activity.binding.viewFlipper.getDisplayedChild());
        activity.findViewById(R.id.button).performClick();
        assertEquals(ScanState.STATE_SEARCHING, activity.currentState);
    }

    @Test
    public void scanErrorEndsTheScanSoANewOneCanStart() {
        BluetoothAdapter adapter = bluetooth(true);
        ScanActivity activity = start().get();
        // Turning the adapter off before restarting makes the new scan fail. The wait checks that
        // the failure clears scanSubscription and falls back to STATE_FIN_NOT_FOUND.
        shadowOf(adapter).setEnabled(false);
        activity.setScanning(false);
        activity.setScanning(true);
        idleUntil(() -> activity.scanSubscription == null);
        assertEquals(ScanState.STATE_FIN_NOT_FOUND, activity.currentState);
    }

    @Test
    public void demoButtonOpensTheDemoDeviceAndIgnoresAQuickSecondClick() {
        bluetooth(true);
        ScanActivity activity = start().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.binding.demoModeButton.performClick();
        // Both clicks happen at the same looper time, so only the first may start DeviceActivity;
        // the second must leave no started activity behind.
        activity.binding.demoModeButton.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeviceActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertTrue(opened.intent.getBooleanExtra("DEMO_MODE", false));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void tappingADeviceOpensItAndResultFiveEmptiesTheList() {
        bluetooth(true);
        ActivityController<ScanActivity> controller = start();
        ScanActivity activity = controller.get();
        advertiseDetector(activity);
        idleUntil(() -> activity.scanAdapter.getItemCount() == 1);
        RecyclerView list = laidOutList(activity);
        // The tap must start DeviceActivity with the row's name and address and DEMO_MODE false,
        // and disable the list while it is away.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("Detector", opened.getStringExtra("DEVICE_NAME"));
        assertEquals("00:11:22:33:44:55", opened.getStringExtra("DEVICE_ADDRESS"));
        assertFalse(opened.getBooleanExtra("DEMO_MODE", true));
        assertFalse(list.isEnabled());
        // The result is delivered between pause and resume, as Android does for a returning
        // activity. Code 5 must empty the list, re-enable it and end in STATE_FIN_NOT_FOUND.
        controller.pause();
        shadowOf(activity).receiveResult(opened, 5, null);
        controller.resume();
        assertTrue(list.isEnabled());
        assertEquals(0, activity.scanAdapter.getItemCount());
        assertEquals(ScanState.STATE_FIN_NOT_FOUND, activity.currentState);
    }

    @Test
    public void comingBackFromADeviceWithAnotherResultKeepsTheFoundList() {
        bluetooth(true);
        ActivityController<ScanActivity> controller = start();
        ScanActivity activity = controller.get();
        advertiseDetector(activity);
        idleUntil(() -> activity.scanAdapter.getItemCount() == 1);
        laidOutList(activity).getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Here the activity also stops and restarts before a RESULT_OK result arrives. Unlike code
        // 5 above, the found row and STATE_FIN_FOUND must survive.
        controller.pause().stop().restart();
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, null);
        controller.resume();
        assertEquals(1, activity.scanAdapter.getItemCount());
        assertEquals(ScanState.STATE_FIN_FOUND, activity.currentState);
    }
}
