/*
 * Java bridge to the "native" library: native methods send commands and settings to the device,
 * and the private @Keep methods are callbacks invoked from native code, kept under these names
 * through shrinking. Every callback casts the host given to the constructor to
 * DeviceConnectionActivity and forwards into that activity's state: writes go to its connector,
 * status changes update mode and connector readiness, sensor, battery and mode values go to its
 * handlers, and UI work is posted with runOnUiThread. Status 2 sets connector.ready, which
 * switches connWriteCallback from direct writes to queueing.
 */
package com.ixtario.telrilia;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.util.Log;

import androidx.annotation.Keep;

import app.telrilia.handlers.ActivityRefreshTask;
import app.telrilia.handlers.DeviceConnection;
import app.telrilia.handlers.DeviceConnectionActivity;
import app.telrilia.handlers.ErrorHandlerTask;
import app.telrilia.handlers.LowBatteryDialogTask;
import app.telrilia.handlers.ToastTask;

public final class Libmd {

    public interface ActivityHost {
    }

    /**
     * Typed as ActivityHost, but each callback casts it to DeviceConnectionActivity, so any other
     * host makes the first callback throw ClassCastException.
     */
    public ActivityHost activity;

    public Libmd(ActivityHost host) {
        // Maintain parent activity reference
        activity = host;
    }

    static {
        // Runs once at class initialisation, so the native methods are bound before first use; if
        // the library cannot be loaded, initialisation fails here with UnsatisfiedLinkError.
        System.loadLibrary("native");
    }

    public static native boolean mdHandleConnEvent(int event, byte[] value, int length);

    public static native boolean mdTestFwFeature(int id);

    public native int mdInit(boolean demoMode);

    public native void mdExit();

    public static native void mdResume();

    public static native void mdSuspend();

    public static native boolean mdSetParams(int batteryLowPercent, double tempMax, int coilOnTimeoutMs,
                                             int coilPowerLevel, int showBatteryInPct, int selfTestDelayMs,
                                             int pauseDelayMs, int signalReportDelayMs);

    public static native boolean mdSendKeepAlive();

    public static native boolean mdSendSetLed(boolean enable);

    public static native boolean mdSendPowerOff();

    public static native boolean mdSendGetPhiStart();

    public static native boolean mdSendGetBatCharge();

    public static native boolean mdSendGetResonanceStatus();

    // Native callbacks
    @Keep
    private boolean connWriteCallback(String valueB64)
    {
        // Returns false only when the activity reports no connection; if the connector itself is
        // not connected it logs a warning and still returns true without sending. Before the
        // handshake sets ready the value goes straight to write(), afterwards it is appended to
        // writeQueue.
        DeviceConnectionActivity dcActivity = (DeviceConnectionActivity) activity;

        if (!dcActivity.connected) {
            return false;
        }

        DeviceConnection conn = dcActivity.connector;

        if (!conn.isConnected()) {
            Log.w(DeviceConnection.TAG, "Attempt to write on not established connection");
            return true;
        }

        if (conn.ready) {
            conn.writeQueue.add(valueB64);
        } else {
            conn.write(valueB64);
        }

        return true;
    }

    /**
     * Returns 0 when AudioManager is unavailable, otherwise the parsed property string, so a
     * property of "480" returns 480.
     */
    @Keep
    private int getNativeBufSizeCallback()
    {
        DeviceConnectionActivity dcActivity = (DeviceConnectionActivity) activity;

        AudioManager am = (AudioManager)dcActivity.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            Log.e(DeviceConnectionActivity.LOG_TAG, "Unable to get AudioManager service");
            return 0;
        }

        String value = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

        return Integer.parseInt(value);
    }

    /**
     * Same pattern as the buffer-size callback, but reads the output sample rate property.
     */
    @Keep
    private int getNativeFsCallback()
    {
        DeviceConnectionActivity dcActivity = (DeviceConnectionActivity) activity;

        AudioManager am = (AudioManager)dcActivity.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            Log.e(DeviceConnectionActivity.LOG_TAG, "Unable to get AudioManager service");
            return 0;
        }

        String value = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);

        return Integer.parseInt(value);
    }

    @Keep
    private void errorHandlerCallback(int id)
    {
        DeviceConnectionActivity dcActivity = (DeviceConnectionActivity) activity;
        // The id is passed on unchanged to an ErrorHandlerTask posted to the UI thread rather than
        // run on the calling thread.
        dcActivity.runOnUiThread(new ErrorHandlerTask(dcActivity, id));
    }

    @Keep
    private void vibroHandlerCallback(int duration)
    {
        DeviceConnectionActivity dcActivity = (DeviceConnectionActivity) activity;

        // Vibration is skipped when disabled or while retryCount is non-zero; retryCount is read
        // under dcActivity.lock.
        if (dcActivity.vibrateEnabled) {
            synchronized (dcActivity.lock) {
                if (dcActivity.retryCount != 0) {
                    return;
                }
            }

            AudioAttributes atts = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            // API 26 and up uses a one-shot effect at amplitude 255, the top of VibrationEffect's
            // 1 to 255 range; older releases use the duration overload. Both tag the vibration
            // with alarm usage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect effect = VibrationEffect.createOneShot(duration, 255);
                dcActivity.vibrator.vibrate(effect, atts);
            } else {
                dcActivity.vibrator.vibrate(duration, atts);
            }
        }
    }

    @Keep
    private void vdiHandlerCallback(double timestamp, double z, double vdi)
    {
        DeviceConnectionActivity dcActivity = (DeviceConnectionActivity) activity;
        dcActivity.onSensorData(timestamp, z, vdi);
    }

    @Keep
    private void devStatusHandlerCallback(int status)
    {
        DeviceConnectionActivity dcActivity = (DeviceConnectionActivity) activity;

        // Each known status is stored in mode and followed by a UI refresh; 0 and 1 also post the
        // coil state off and on, and 2 sets the LED from notifyEnabled and marks the connector
        // ready unless inhibitConnection is set.
        switch (status) {
            case 0:
                dcActivity.mode = 0;
                dcActivity.runOnUiThread(new ActivityRefreshTask(dcActivity));
                dcActivity.postCoilState(false);
                break;

            case 1:
                dcActivity.mode = 1;
                dcActivity.setStatus("Device is online");
                dcActivity.runOnUiThread(new ActivityRefreshTask(dcActivity));
                dcActivity.postCoilState(true);
                break;

            case 2:
                // The returned flag is not used.
                mdTestFwFeature(1);
                dcActivity.setStatus("Handshake finished");

                dcActivity.mode = 2;

                if (!dcActivity.inhibitConnection) {
                    dcActivity.connector.ready = true;
                }

                mdSendSetLed(dcActivity.notifyEnabled);
                dcActivity.runOnUiThread(new ActivityRefreshTask(dcActivity));

                break;

            default:
                Log.w(DeviceConnectionActivity.LOG_TAG, "Unknown device status: " + " " + status);
                break;
        }
    }

    @Keep
    private void batteryChargeCallback(int value)
    {
        DeviceConnectionActivity dcActivity = (DeviceConnectionActivity) activity;

        // Stores the charge, posts the low-battery check with the same value to the UI thread,
        // then calls onValueChanged on the calling thread.
        dcActivity.lastValue = value;
        dcActivity.runOnUiThread(new LowBatteryDialogTask(dcActivity, value));
        dcActivity.onValueChanged(value);
    }

    @Keep
    private void autoGbHandlerCallback(int state)
    {
        DeviceConnectionActivity dcActivity = (DeviceConnectionActivity) activity;
        dcActivity.onModeChanged(state);
    }

    @Keep
    private void poweredOffCallback()
    {
        DeviceConnectionActivity dcActivity = (DeviceConnectionActivity) activity;

        String str = dcActivity.getResources().getString(R.string.text_device_powered_off);

        // Disconnect handling and the toast come first; retryState and the result code are set
        // before finishWithError runs, so it sees them.
        dcActivity.onDisconnected();
        dcActivity.runOnUiThread(new ToastTask(dcActivity, str));
        dcActivity.retryState = 5;
        dcActivity.setResult(5);
        dcActivity.finishWithError();
    }

    /**
     * This and the following callbacks have empty bodies: calls from native code for these events
     * are accepted and ignored.
     */
    @Keep
    private void resonanceCallback(int state)
    {
        // Not handled
    }

    @Keep
    private void resonanceStatusCallback(boolean state)
    {
        // Not handled
    }

    @Keep
    private void phiStartCallback(double phi)
    {
        // Not handled
    }

    @Keep
    private void coilFreqCallback(int freq)
    {
        // Not handled
    }

    @Keep
    private void phiStartAckCallback()
    {
        // Not handled
    }

    @Keep
    private void coilFreqAckCallback()
    {
        // Not handled
    }

    @Keep
    private void signalRawHandlerCallback(double timestamp, double z)
    {
        // Not handled
    }
}
