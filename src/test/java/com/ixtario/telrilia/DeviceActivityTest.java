/*
 * Robolectric tests of the device screen against a simulated Bluetooth peripheral. link() installs
 * a GATT interceptor that offers the serial service, then opens the screen and waits until it is
 * working. send() delivers a frame as a notification, and assertWritten() waits until the latest
 * write to the device equals a frame. gatts records every connection, so gatt() and notify always
 * refer to the newest link. Demo tests need no peripheral and instead advance the main looper by
 * time.
 */
package com.ixtario.telrilia;

import static com.ixtario.telrilia.TestSupport.bluetooth;
import static com.ixtario.telrilia.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import app.telrilia.handlers.AppPreferences;
import app.telrilia.handlers.DeviceConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    @After
    public void destroyActivities() {
        // Runs after each test, whether it passed or failed.
        TestSupport.destroyAll();
    }
    private static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Every GATT connection the interceptor sees, in order, so a reconnect adds a second entry.
     */
    private final List<BluetoothGatt> gatts = new ArrayList<>();
    /**
     * Replaced on each connection, so it always belongs to the newest GATT.
     */
    private BluetoothGattCharacteristic notify;

    private static ActivityController<DeviceActivity> open(String address, boolean demo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class)
                .putExtra("DEVICE_NAME", "Detector").putExtra("DEVICE_ADDRESS", address).putExtra("DEMO_MODE", demo);
        // setup() drives the activity through create, start and resume before returning.
        return TestSupport.build(DeviceActivity.class, intent).setup();
    }

    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idleFor(int millis) {
        // Advances the main looper's clock by the given time, running everything posted for that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A peripheral with the serial service, whose notifications may be turned on. */
    private ActivityController<DeviceActivity> link() {
        bluetooth(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // Runs on each GATT connect to this device, giving the simulated GATT its service before
        // connecting it.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(DeviceConnection.SERVICE_UUID, 0);
            // 0x10 is PROPERTY_NOTIFY and 0x01 is PERMISSION_READ on BluetoothGattCharacteristic.
            notify = new BluetoothGattCharacteristic(DeviceConnection.NOTIFY_UUID, 0x10, 0x01);
            // This UUID is the standard Client Characteristic Configuration descriptor, written to
            // turn notifications on. 0x11 is PERMISSION_READ plus PERMISSION_WRITE.
            notify.addDescriptor(new BluetoothGattDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0x11));
            service.addCharacteristic(notify);
            // 0x08 is PROPERTY_WRITE and 0x10 is PERMISSION_WRITE.
            service.addCharacteristic(new BluetoothGattCharacteristic(DeviceConnection.WRITE_UUID, 0x08, 0x10));
            shadowOf(gatt).addDiscoverableService(service);
            // Lets the screen turn on notifications for this characteristic.
            shadowOf(gatt).allowCharacteristicNotification(notify);
            gatts.add(gatt);
            gatt.connect();
        });
        ActivityController<DeviceActivity> controller = open(ADDRESS, false);
        // Returns only once the screen reports working, so every test starts from a live link.
        idleUntil(() -> controller.get().working);
        return controller;
    }

    private BluetoothGatt gatt() {
        return gatts.get(gatts.size() - 1);
    }

    private void send(int... frame) {
        byte[] bytes = new byte[frame.length];
        // The cast keeps the low 8 bits, so 0xff becomes the byte -1 and 0xf6 becomes -10.
        for (int i = 0; i < frame.length; i++) bytes[i] = (byte) frame[i];
        notify.setValue(bytes);
        // Calls the GATT callback directly, as the stack would when the peripheral sends a
        // notification.
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), notify);
    }

    private void assertWritten(int... frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) bytes[i] = (byte) frame[i];
        // Only the latest write is compared, so an earlier frame can no longer be matched once a
        // later one is written.
        idleUntil(() -> Arrays.equals(bytes, shadowOf(gatt()).getLatestWrittenBytes()));
    }

    @Test
    public void demoDeviceGreetsReportsAndPowersOff() {
        // Demo mode with an empty address, so the name line ends with just the newline.
        DeviceActivity activity = open("", true).get();
        assertEquals("Detector\n", text(activity.binding.deviceText));
        // One simulated second is expected to finish the demo handshake and show a 99% battery.
        idleFor(1000);
        assertEquals("Handshake finished", text(activity.binding.statusText));
        assertEquals("Ready", text(activity.binding.stateText));
        assertEquals("Battery 99%", text(activity.binding.batteryText));
        String reading = text(activity.binding.readingText);
        idleFor(2000);
        // Two more seconds must change the reading text, showing that the demo keeps producing
        // readings.
        assertNotEquals(reading, text(activity.binding.readingText));
        activity.binding.powerOffButton.performClick();
        assertEquals(activity.getString(R.string.text_device_powered_off), ShadowToast.getTextOfLatestToast());
        // After power-off in demo mode, the test expects result code 5 and a finishing activity.
        assertEquals(5, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void realDeviceLinksAndLibmdGreetsIt() {
        DeviceActivity activity = link().get();
        assertTrue(activity.connected);
        // Expected writes: 0x10 as soon as the link is up, then 0x14 one second later.
        assertWritten(0x10);
        idleFor(1000);
        assertWritten(0x14);
    }

    @Test
    public void deviceFramesShowStatusReadingBatteryAndGroundBalance() {
        DeviceActivity activity = link().get();
        // The frame types used here: 1 sets the mode, 3 carries Z and VDI, 2 the battery percent
        // and 5 the ground balance.
        send(1, 1);
        // Z is 0x0032 = 50 and VDI is 0xfff6 = -10 as big-endian signed 16-bit values, matching
        // the expected "Z 50, VDI -10".
        send(3, 0, 50, 0xff, 0xf6);
        send(2, 80);
        send(5, 77);
        // Frames are handled asynchronously, so the test waits for the last one before checking
        // the views.
        idleUntil(() -> activity.groundBalanceValue == 77);
        assertEquals("Device is online", text(activity.binding.statusText));
        assertEquals("Coil on", text(activity.binding.stateText));
        assertEquals("Z 50, VDI -10", text(activity.binding.readingText));
        assertEquals("Battery 80%", text(activity.binding.batteryText));
        assertEquals(77, activity.binding.groundBalance.seekBar.getProgress());
        // 80% is above the low-battery limit, so no dialog has appeared yet.
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Mode 2 is expected to make the screen write 0x12, 1 and report the handshake again, then
        // write 0x14 a second later.
        send(1, 2);
        assertWritten(0x12, 1);
        assertEquals("Handshake finished", text(activity.binding.statusText));
        idleFor(1000);
        assertWritten(0x14);
        // 20 equals LOW_BATTERY_PERCENT and the limit is inclusive, so the warning dialog appears
        // with 20 in its message.
        send(2, 20);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.text_low_battery, 20),
                text(ShadowDialog.getLatestDialog().findViewById(R.id.msgTextView)));
    }

    @Test
    public void errorFrameToastsAndCloses() {
        DeviceActivity activity = link().get();
        // Type 7 with value 2 is expected to toast "Connection timeout" and finish the screen.
        send(7, 2);
        idleUntil(activity::isFinishing);
        assertEquals("Connection timeout", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void droppedLinkShowsDisconnectedAndStopsThePolls() {
        DeviceActivity activity = link().get();
        // Status 0 is GATT_SUCCESS, so this simulates an orderly disconnect by the peripheral.
        shadowOf(gatt()).getGattCallback().onConnectionStateChange(gatt(), 0, BluetoothProfile.STATE_DISCONNECTED);
        idleUntil(() -> !activity.working);
        assertEquals(activity.getString(R.string.disconnected), text(activity.binding.stateText));
        // After a drop, no keep-alive poll may stay queued on keepAliveHandler.
        assertFalse(activity.keepAliveHandler.hasCallbacks(activity.keepAliveTask));
    }

    @Test
    public void pauseWithoutKeepAliveDropsTheLinkAndResumeLinksAgain() {
        // Written before link(), so the screen reads keep-alive as off in onCreate.
        AppPreferences.put(AppPreferences.KEEP_ALIVE, false);
        ActivityController<DeviceActivity> controller = link();
        controller.pause();
        idleUntil(() -> !shadowOf(gatt()).isConnected());
        assertFalse(controller.get().keepAliveHandler.hasCallbacks(controller.get().keepAliveTask));
        controller.resume();
        // A resume must open a new GATT connection, the second one recorded, and restart the
        // keep-alive polls.
        idleUntil(() -> gatts.size() == 2 && shadowOf(gatt()).isConnected());
        assertTrue(controller.get().keepAliveHandler.hasCallbacks(controller.get().keepAliveTask));
    }

    @Test
    public void vibrateFrameVibratesUntilTheScreenStops() {
        ActivityController<DeviceActivity> controller = link();
        // 0x0bb8 = 3000, the vibration length in milliseconds that the test expects.
        send(4, 0x0b, 0xb8);
        idleUntil(() -> shadowOf(controller.get().vibrator).isVibrating());
        assertEquals(3000, shadowOf(controller.get().vibrator).getMilliseconds());
        controller.pause().stop();
        // Pause then stop reaches onStopped, which cancels the vibration.
        assertFalse(shadowOf(controller.get().vibrator).isVibrating());
    }

    @Test
    public void keepScreenOnSettingHoldsTheScreenWhileTheCoilIsOn() {
        AppPreferences.put(AppPreferences.KEEP_SCREEN_ON, true);
        DeviceActivity activity = link().get();
        send(1, 1);
        // Mode 1 turns the coil on, and with the setting on the window holds FLAG_KEEP_SCREEN_ON.
        // Mode 0 clears it again.
        idleUntil(() -> activity.mode == 1);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        send(1, 0);
        idleUntil(() -> activity.mode == 0);
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
