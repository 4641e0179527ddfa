/*
 * Base activity that keeps a BLE device session running through Libmd. onResume calls connect(),
 * which subscribes to the device's notifications; onConnected then runs startWork on the UI
 * thread, and startWork schedules three self-reposting Handler tasks that send keep-alive, battery
 * and status requests. onDisconnected and disconnect remove those tasks, and releaseResources,
 * reached from finish or onDestroy, tears the session down once. The flags started, working,
 * connected and destroyed carry state between these lifecycle and connection callbacks. The hooks
 * that throw UnsupportedOperationException must be overridden by a subclass before they are
 * reached.
 */
package app.telrilia.handlers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.ixtario.telrilia.Libmd;
import com.ixtario.telrilia.R;
import com.jakewharton.rx.ReplayingShare;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

@SuppressWarnings("deprecation")
public class DeviceConnectionActivity extends AppCompatActivity
        implements DeviceConnection.ConnectionListener, SettingsObserver.SettingsChangeListener, Libmd.ActivityHost {
    /**
     * Log tag shared with ErrorHandlerTask.
     */
    public static final String LOG_TAG = DeviceConnectionActivity.class.getSimpleName();

    public DeviceConnection connector;
    public Libmd libmd;
    public WorkSession session;

    /**
     * Combined with mode == 1 wherever the coil state is decided; reloaded from preferences in
     * onActivityResult.
     */
    public boolean hasCoil = false;
    /**
     * When false, onPause disconnects and suspends Libmd; when true the session keeps running
     * while paused.
     */
    public boolean keepAliveInBackground = true;
    public boolean notifyEnabled = true;
    /**
     * When true, connect and disconnect skip all BLE subscription work but still flip started.
     */
    public boolean inhibitConnection;
    /**
     * Set only at the end of a successful startWork and cleared by onDisconnected; it tells
     * connect and disconnect whether the periodic tasks are live and stops onConnected from
     * starting work twice.
     */
    public boolean working = false;
    public boolean vibrateEnabled;

    public int mode = 0;
    /**
     * Starts at -1; refreshState passes it to onStateChanged together with mode.
     */
    public int lastValue = -1;
    public int retryCount;

    public boolean connected = false;
    /**
     * Guards connect and disconnect so each takes effect once per pairing, e.g. onResume after a
     * pause with keepAliveInBackground true returns early from connect.
     */
    public boolean started = false;
    /**
     * Makes releaseResources run at most once, since both finish and onDestroy call it.
     */
    public boolean destroyed = false;

    public int retryState = 0;

    public SettingsObserver settingsObserver;

    public final Object lock = new Object();

    public final Handler keepAliveHandler = new Handler();
    /**
     * Sends a keep-alive and reposts itself every 2000 ms until removed from keepAliveHandler.
     */
    public final Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            Libmd.mdSendKeepAlive();
            keepAliveHandler.postDelayed(this, 2000);
        }
    };

    public final Handler batteryHandler = new Handler();
    /**
     * Requests the battery charge and reposts itself every 60000 ms.
     */
    public final Runnable batteryTask = new Runnable() {
        @Override
        public void run() {
            Libmd.mdSendGetBatCharge();
            batteryHandler.postDelayed(this, 60000);
        }
    };

    /**
     * Cleared by the first statusTask run, so the resonance and phi-start queries are sent only
     * while it is still true.
     */
    public boolean firstRun = true;

    public final Handler statusHandler = new Handler();
    /**
     * Reposts itself every 500 ms; after the first run it sends nothing more.
     */
    public final Runnable statusTask = new Runnable() {
        @Override
        public void run() {
            if (firstRun) {
                firstRun = false;
                Libmd.mdSendGetResonanceStatus();
                Libmd.mdSendGetPhiStart();
            }
            statusHandler.postDelayed(this, 500);
        }
    };

    public Vibrator vibrator;

    /**
     * Hook that a subclass must override; the base version throws, as do the hooks below it,
     * except setStatus.
     */
    public void onStateChanged(int mode, int value) {
        throw new UnsupportedOperationException("This method have to be implemented in sub-class");
    }

    public void onModeChanged(int mode) {
        throw new UnsupportedOperationException("This method have to be implemented in sub-class");
    }

    public void onValueChanged(int value) {
        throw new UnsupportedOperationException("This method have to be implemented in sub-class");
    }

    public void onSensorData(double p, double q, double phi) {
        throw new UnsupportedOperationException("This method have to be implemented in sub-class");
    }

    public void onStopped() {
        throw new UnsupportedOperationException("This method have to be implemented in sub-class");
    }

    public void setCoilActive(boolean active) {
        throw new UnsupportedOperationException("This method have to be implemented in sub-class");
    }

    public boolean isReadyToWork() {
        throw new UnsupportedOperationException("This method have to be implemented in sub-class");
    }

    /**
     * No-op by default; startWork reports its progress through it.
     */
    public void setStatus(CharSequence text) {
    }

    public final void startWork() {
        setStatus("Starting work...");
        // Starting work without a connection is treated as fatal: the task stack is finished and
        // the process exits.
        if (!connected) {
            Log.e(LOG_TAG, "Critical error: startWork(): mConnected = false");
            finishAffinity();
            System.exit(1);
            return;
        }

        // A subclass can veto the start; working then stays false, so the next onConnected tries
        // again.
        if (!isReadyToWork())
            return;

        // Libmd must accept the connection event, otherwise no tasks are scheduled and working
        // stays false.
        if (!Libmd.mdHandleConnEvent(0, null, 0)) {
            return;
        }

        if (mode == 1) {
            postCoilState(true);
        }

        // Keep-alive and battery first fire after 1000 ms, status after 500 ms.
        keepAliveHandler.postDelayed(keepAliveTask, 1000);
        batteryHandler.postDelayed(batteryTask, 1000);
        statusHandler.postDelayed(statusTask, 500);

        // Set only after all three tasks are scheduled, so disconnect removes them only when they
        // were really posted.
        working = true;
        setStatus("Work started");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order: disconnect, unregister the settings observer, stop any vibration, then post mdExit to
     * the UI thread.
     */
    public final void releaseResources() {
        if (destroyed)
            return;

        destroyed = true;
        disconnect();
        getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
        if (vibrateEnabled) {
            vibrator.cancel();
        }
        runOnUiThread(libmd::mdExit);
    }

    public final void finishWithError() {
        // Closes any activity this one started with request code 2, then finish() releases
        // resources.
        finishActivity(2);
        finish();
    }

    @Override
    public void finish() {
        // Runs before super.finish(); the destroyed flag turns the later onDestroy call into a
        // no-op.
        releaseResources();
        super.finish();
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!keepAliveInBackground) {
            disconnect();
            Libmd.mdSuspend();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Libmd resumes before connect, which returns early if the session was never disconnected.
        Libmd.mdResume();
        connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        onStopped();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0: // returned from the settings screen
                // Request code 0 with a non-cancelled result reloads the settings; a cancelled
                // result falls through to the default branch.
                if (resultCode != RESULT_CANCELED) {
                    hasCoil = AppPreferences.keepScreenOn();
                    keepAliveInBackground = AppPreferences.keepAlive();
                    notifyEnabled = AppPreferences.notifyLed();
                    int prevDayNightMode = AppCompatDelegate.getDefaultNightMode();
                    int newDayNightMode = AppPreferences.getDayNightMode();
                    // The theme is changed 600 ms later, and only when the night mode differs from
                    // the current one.
                    if (newDayNightMode != prevDayNightMode) {
                        Handler h = new Handler();
                        Runnable doChange = new ThemeChangeScheduler(this, newDayNightMode);
                        h.postDelayed(doChange, 600);
                    }
                    // Reapplies the coil state at once with the newly loaded hasCoil.
                    setCoilActive(hasCoil && mode == 1);
                    break;
                }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void refreshState() {
        // Replays the stored mode and lastValue, e.g. mode 1 and -1 before any value has arrived.
        onStateChanged(mode, lastValue);
    }

    /**
     * Marks the link down, refreshes the UI, removes all three periodic tasks and posts the coil
     * off; clearing working lets the next onConnected start work again.
     */
    public final void onDisconnected() {
        connected = false;
        runOnUiThread(new StringResourceTask(this, R.string.disconnected));
        refreshState();
        keepAliveHandler.removeCallbacks(keepAliveTask);
        batteryHandler.removeCallbacks(batteryTask);
        statusHandler.removeCallbacks(statusTask);
        postCoilState(false);
        working = false;
    }

    /**
     * The link is up and the device's notifications are subscribed: work starts on the UI thread,
     * unless it is still running from before a pause.
     */
    @Override
    public void onConnected() {
        connected = true;
        runOnUiThread(() -> {
            if (!working) startWork();
        });
    }

    public void postCoilState(boolean active) {
        // CoilStateTask runs on the UI thread and still applies hasCoil and mode == 1 when it
        // runs, so true only turns the coil on in mode 1.
        runOnUiThread(new CoilStateTask(this, active));
    }

    public final void connect() {
        if (started)
            return;

        // Work that survived a pause gets keep-alive and battery rescheduled; statusTask is not
        // reposted here.
        if (working) {
            keepAliveHandler.postDelayed(keepAliveTask, 1000);
            batteryHandler.postDelayed(batteryTask, 1000);
        }

        if (!inhibitConnection) {
            DeviceConnection connection = connector;
            // establishConnection(false) ends when disconnectTrigger fires, and ReplayingShare
            // shares one connection and replays its latest value to later subscribers.
            connection.connectionObservable = connection.bleDevice.establishConnection(false)
                    .takeUntil(connection.disconnectTrigger).compose(ReplayingShare.instance());
            // An already established link only logs a warning and subscribes nothing.
            if (connection.isConnected()) {
                Log.w(DeviceConnection.TAG, "Attempt to establish already established connection");
            } else {
                // Subscribe to the device's notifications, delivered on the main thread
                connection.compositeDisposable.add(connection.connectionObservable
                        .flatMap(connection::setupNotification)
                        .flatMap(FlattenFunction.INSTANCE)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnLifecycle(SubscribeConsumer.INSTANCE, Functions.EMPTY_ACTION)
                        .subscribe(new NotificationConsumer(connection), new ErrorConsumer(connection), () -> { },
                                Functions.emptyConsumer()));
            }
        }

        // Set even when inhibitConnection skipped the BLE work, so disconnect still pairs with it.
        started = true;
    }

    public final void disconnect() {
        if (!started)
            return;

        // Tasks are removed only when working, matching where connect and startWork post them.
        if (working) {
            keepAliveHandler.removeCallbacks(keepAliveTask);
            batteryHandler.removeCallbacks(batteryTask);
            statusHandler.removeCallbacks(statusTask);
        }

        // Drop all subscriptions of the connection
        if (!inhibitConnection) {
            // clear() disposes the current subscriptions but leaves the composite usable for the
            // next connect.
            connector.compositeDisposable.clear();
        }

        started = false;
    }
}
