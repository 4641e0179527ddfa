/*
 * Shows a list of nearby Bluetooth LE devices and opens a device screen for the one chosen, or a
 * demo device. onCreate builds the view binding and list adapter, then onStart starts the first
 * scan. setScanning(true) either asks for runtime permissions, with onRequestPermissionsResult
 * restarting the scan when they are granted, or starts an RxAndroidBle scan on the main thread
 * with a 10 second timeout posted to the handler. setScanning(false) cancels that timeout,
 * disposes the subscription and picks a finished state from the list size. setState maps each
 * ScanState to a ViewFlipper child, and awaitingPermissions, autoScanOnStart and scanSubscription
 * carry state between these callbacks.
 */
package com.ixtario.telrilia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.telrilia.handlers.AppPreferences;
import app.telrilia.handlers.DeviceListAdapter;
import app.telrilia.handlers.DeviceListUpdater;
import app.core.common.DevicePredicate;
import app.telrilia.handlers.MenuResetTask;
import app.telrilia.handlers.ScanErrorHandler;
import app.telrilia.handlers.ScanListenerAdapter;
import app.telrilia.handlers.ScanStopTask;
import app.telrilia.handlers.ToggleClickListener;
import app.ui.binding.ActionBinding;
import app.ui.binding.FooterBinding;
import app.ui.binding.HeaderBinding;
import app.ui.binding.ListFlipperBinding;
import app.ui.binding.ToggleListBinding;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The landing page for the app, shows a menu of scannable devices.
 */
public class ScanActivity extends AppCompatActivity {

    /**
     * Log tag used by the Log.e calls in onCreate and setState.
     */
    public static final String TAG = ScanActivity.class.getSimpleName();

    /**
     * Subscription of the running scan; setScanning(true) returns at once while it is non-null,
     * setScanning(false) returns at once while it is null, and disposing it ends the scan.
     */
    public Disposable scanSubscription;
    /**
     * Backs the RecyclerView; its devices list is cleared before every scan and after result code
     * 5 from the device activity, and its item count chooses between STATE_FIN_FOUND and
     * STATE_FIN_NOT_FOUND.
     */
    public DeviceListAdapter scanAdapter;
    /**
     * Taken from the App instance in onCreate; used for the adapter state check, permission
     * queries and the scan itself.
     */
    public RxBleClient bleScanner;
    /**
     * Holds every view looked up in onCreate; setState and the list setup reach views only through
     * it.
     */
    public ListFlipperBinding binding;
    /**
     * Set by setScanning when a scan permission is missing; onRequestPermissionsResult restarts
     * the scan only while it is set, and clears it when it does.
     */
    public boolean awaitingPermissions;
    /**
     * True only until the first onStart finishes, since onStart clears it on every path, so only
     * the first start can begin a scan automatically.
     */
    public boolean autoScanOnStart = true;
    /**
     * True when onCreate got no saved state; onStart then checks that Bluetooth is enabled before
     * the first automatic scan.
     */
    public boolean freshLaunch;
    /**
     * SystemClock.elapsedRealtime value of the last click accepted by isClickThrottled; starts at
     * 0.
     */
    public long lastClickTime = 0;

    // The state machine for the scan activity's view
    public enum ScanState {
        /**
         * setState shows ViewFlipper child 0 for BLE_OFF, child 1 for both found states, child 2
         * for FIN_NOT_FOUND and child 3 for SEARCHING, hides the flipper for EMPTY, and sends
         * NOT_INITIALIZED to its logged default case.
         */
        STATE_NOT_INITIALIZED,      // Initial state during onCreate()
        STATE_EMPTY,                // Blank (nothing initiated to load screen yet)
        STATE_BLE_OFF,              // BLE hardware reported to be off
        STATE_SEARCHING,            // Scanning for BLE devices
        STATE_SEARCHING_FOUND,      // Scanning for BLE devices and one or more found
        STATE_FIN_FOUND,            // Done scanning but found one or more devices
        STATE_FIN_NOT_FOUND,        // Done scanning but found no devices
    }

    /**
     * Rewritten at the end of every setState call, including the default case.
     */
    public ScanState currentState = ScanState.STATE_NOT_INITIALIZED;

    // Time out for scan operations (currently 10000 ms)
    public final Handler handler = new Handler();
    /**
     * Delay in milliseconds before scanTimeoutTask runs after a scan starts.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Posted with SCAN_PERIOD when a scan starts and removed in setScanning(false), so a scan
     * stopped early leaves no timeout pending.
     */
    public final Runnable scanTimeoutTask = new ScanStopTask(this);

    /**
     * Handles the results of the Bluetooth enable request and of the device activity.
     *
     * @param requestCode the request code received from an activity we started with startActivityForResult
     * @param resultCode the result code returned from the intent
     * @param data the returned intent object
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 comes from the enable request in checkBluetoothEnabled, and code 3 comes from
        // openDeviceActivity.
        switch (requestCode) {
            case 1:
                // Cancelling the enable request shows the app's closing dialog, while RESULT_OK
                // starts a scan; any other result code does nothing.
                if (resultCode == RESULT_CANCELED) {
                    //Bluetooth not enabled.
                    App.showDieDialog(this, "", getResources().getString(R.string.ble_not_granted), true);
                }
                else if (resultCode == RESULT_OK)
                    setScanning(true);
                break;
            case 3:
                // Result code 5 from the device activity empties the list, re-enables it and shows
                // the not-found frame; other result codes leave the screen as it was.
                if (resultCode == 5) {
                    scanAdapter.devices.clear();
                    scanAdapter.notifyDataSetChanged();
                    DeviceListAdapter.setListEnabled(binding.content.list, true);
                    setState(ScanState.STATE_FIN_NOT_FOUND);
                }
                break;
            default:
                // Request codes this activity did not start go to the default handling.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Initial creation
     *
     * @param savedInstanceState this being the same bundle provided by onSavedInstanceState()
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The night mode preference is set before super.onCreate so the activity is created with
        // it.
        AppCompatDelegate.setDefaultNightMode(AppPreferences.getDayNightMode());
        super.onCreate(savedInstanceState);
        // Installed right after super.onCreate and before any content is set.
        SplashScreen.installSplashScreen(this);

        // Inflate the layout and bind all of its required views
        View rootView = getLayoutInflater().inflate(R.layout.activity_scan, null, false);
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        LinearLayout rootLayout = (LinearLayout) rootView;

        // Each required view is looked up and a missing one throws a NullPointerException naming
        // its resource, so a layout mismatch fails at launch instead of at first use.
        View bleOffFrame = rootView.findViewById(R.id.bleOffFrame);
        if (bleOffFrame == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.bleOffFrame)));
        }
        // Child views are searched inside their frame, so the same id can name different views in
        // different frames, as searchingOnImage does in notFoundFrame and searchingFrame.
        ImageView searchingOffImage = (ImageView) bleOffFrame.findViewById(R.id.searchingOffImage);
        if (searchingOffImage == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(bleOffFrame.getResources().getResourceName(R.id.searchingOffImage)));
        }
        LinearLayout bleOffLayout = (LinearLayout) bleOffFrame;
        // The frame's layout is passed twice, once as the root and once as the layout.
        HeaderBinding bleOffBinding = new HeaderBinding(bleOffLayout, searchingOffImage, bleOffLayout);

        Button demoModeButton = (Button) rootView.findViewById(R.id.demoModeButton);
        if (demoModeButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.demoModeButton)));
        }
        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.descriptionTextView);
        if (descriptionTextView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.descriptionTextView)));
        }
        TextView factoryTextView = (TextView) rootView.findViewById(R.id.factoryTextView);
        if (factoryTextView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.factoryTextView)));
        }
        RelativeLayout headerLayout = (RelativeLayout) rootView.findViewById(R.id.headerLayout);
        if (headerLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.headerLayout)));
        }

        View listFrame = rootView.findViewById(R.id.listFrame);
        if (listFrame == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.listFrame)));
        }
        TextView listTextView = (TextView) listFrame.findViewById(R.id.listTextView);
        if (listTextView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(listFrame.getResources().getResourceName(R.id.listTextView)));
        }
        SwitchCompat saveSwitch = (SwitchCompat) listFrame.findViewById(R.id.saveSwitch);
        if (saveSwitch == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(listFrame.getResources().getResourceName(R.id.saveSwitch)));
        }
        LinearLayout saveSwitchLayout = (LinearLayout) listFrame.findViewById(R.id.saveSwitchLayout);
        if (saveSwitchLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(listFrame.getResources().getResourceName(R.id.saveSwitchLayout)));
        }
        TextView saveSwitchTextView = (TextView) listFrame.findViewById(R.id.saveSwitchTextView);
        if (saveSwitchTextView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(listFrame.getResources().getResourceName(R.id.saveSwitchTextView)));
        }
        RecyclerView scanListView = (RecyclerView) listFrame.findViewById(R.id.scanListView);
        if (scanListView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(listFrame.getResources().getResourceName(R.id.scanListView)));
        }
        LinearLayout listLayout = (LinearLayout) listFrame;
        // Groups the list frame's title, save switch and RecyclerView; the frame layout is passed
        // both as root and as layout.
        ToggleListBinding listBinding = new ToggleListBinding(listLayout, listTextView, saveSwitch,
                saveSwitchLayout, saveSwitchTextView, scanListView, listLayout);

        View notFoundFrame = rootView.findViewById(R.id.notFoundFrame);
        if (notFoundFrame == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.notFoundFrame)));
        }
        // The view with the generic id button in the not-found frame serves as the try-again
        // button.
        Button tryAgainButton = (Button) notFoundFrame.findViewById(R.id.button);
        if (tryAgainButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(notFoundFrame.getResources().getResourceName(R.id.button)));
        }
        // The searchingOnImage inside the not-found frame, not the one inside searchingFrame.
        ImageView notFoundImage = (ImageView) notFoundFrame.findViewById(R.id.searchingOnImage);
        if (notFoundImage == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(notFoundFrame.getResources().getResourceName(R.id.searchingOnImage)));
        }
        LinearLayout notFoundLayout = (LinearLayout) notFoundFrame;
        FooterBinding notFoundBinding =
                new FooterBinding(notFoundLayout, tryAgainButton, notFoundImage, notFoundLayout);

        ImageView phoneBtImage = (ImageView) rootView.findViewById(R.id.phoneBtImage);
        if (phoneBtImage == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.phoneBtImage)));
        }

        View searchingFrame = rootView.findViewById(R.id.searchingFrame);
        if (searchingFrame == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.searchingFrame)));
        }
        ImageView searchingOnImage = (ImageView) searchingFrame.findViewById(R.id.searchingOnImage);
        if (searchingOnImage == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(searchingFrame.getResources().getResourceName(R.id.searchingOnImage)));
        }
        LinearLayout searchingLayout = (LinearLayout) searchingFrame;
        ActionBinding searchingBinding =
                new ActionBinding(searchingLayout, searchingOnImage, searchingLayout);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        if (titleTextView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.titleTextView)));
        }
        View verDivider = rootView.findViewById(R.id.verDivider);
        if (verDivider == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.verDivider)));
        }
        LinearLayout verLayout = (LinearLayout) rootView.findViewById(R.id.verLayout);
        if (verLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.verLayout)));
        }
        TextView verTextView = (TextView) rootView.findViewById(R.id.verTextView);
        if (verTextView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.verTextView)));
        }
        ViewFlipper viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper);
        if (viewFlipper == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.viewFlipper)));
        }

        // The root layout is passed twice, and every nested binding built above goes into this one
        // object.
        binding = new ListFlipperBinding(rootLayout, rootLayout, bleOffBinding, demoModeButton,
                descriptionTextView, factoryTextView, headerLayout, listBinding, notFoundBinding, phoneBtImage,
                searchingBinding, titleTextView, verDivider, verLayout, verTextView,
                viewFlipper);
        // Content is set only after all views are bound, so the setState call below can use
        // binding.
        setContentView(rootLayout);
        App.applyStatusBarStyle(this);

        // A null bundle means a new launch rather than a recreation, which onStart uses to decide
        // whether to check Bluetooth first.
        freshLaunch = savedInstanceState == null;
        // The flipper stays invisible until a scan, permission or Bluetooth state picks a frame.
        setState(ScanState.STATE_EMPTY);

        // Show the scan list and have it be easy for the list to detect changes
        binding.content.list.setHasFixedSize(true);
        // With no item animator, clearing and refilling the list during a scan redraws rows at
        // once.
        binding.content.list.setItemAnimator(null);

        // Define the list's layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        binding.content.list.setLayoutManager(mLayoutManager);

        // Add a Divider to separate items
        Context context = binding.content.list.getContext();
        DividerItemDecoration divider = new DividerItemDecoration(context, RecyclerView.VERTICAL);
        // If the divider drawable cannot be loaded, the error is logged and the divider keeps its
        // default drawable.
        Drawable divImg = this.getResources().getDrawable(R.drawable.list_divider, null);
        if (divImg == null) Log.e(TAG, "divImg is null (unable to get R.drawable.recycler_view_divider?)");
        else divider.setDrawable(divImg);
        binding.content.list.addItemDecoration(divider);

        // Create the adapter for the list.
        scanAdapter = new DeviceListAdapter();
        // The listener handles row events from the adapter.
        scanAdapter.listener = new ScanListenerAdapter(this);
        binding.content.list.setAdapter(scanAdapter);
        // The click listener is attached and then the layout is hidden; it stays GONE unless other
        // code shows it.
        binding.content.layout.setOnClickListener(new ToggleClickListener(this));
        binding.content.layout.setVisibility(View.GONE);

        // The application object must be an App, or this cast throws ClassCastException.
        bleScanner = ((App) getApplicationContext()).bleClient;
        // Hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Determine if bluetooth is even available on this device and set up the UI accordingly
        boolean hasBluetooth = bleScanner.getState() != RxBleClient.State.BLUETOOTH_NOT_AVAILABLE;
        // Without Bluetooth hardware the off frame is shown and the app's closing dialog appears.
        if (!hasBluetooth) {
            setState(ScanState.STATE_BLE_OFF);
            App.showDieDialog(this, "", getResources().getString(R.string.ble_not_supported), true);
        }
        // The demo button, factory text and version row always start hidden.
        binding.demoModeButton.setVisibility(View.GONE);
        binding.factoryTextView.setVisibility(View.GONE);
        binding.verLayout.setVisibility(View.GONE);

    }

    /**
     * Handle approval or denial of requested permissions by the OS.
     *
     * @param requestCode the integer code that we passed to be able to identify the activity
     * @param permissions the String[] of permission categories requested
     * @param grantResults the actual result for the permissions requested
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Stays false for any request code other than 9358, so such results always fall to the
        // BLE-off branch below.
        boolean permissionGranted = false;
        if (requestCode == 9358) {
            int sdk = Build.VERSION.SDK_INT;
            // Below API 23 there are no runtime permissions, so the grant is assumed.
            if (sdk < Build.VERSION_CODES.M) {
                permissionGranted = true;
            } else {
                String[] requiredPermissions = bleScanner.getRecommendedScanRuntimePermissions();
                // On API 31 and up, the accepted set is the recommended scan permissions plus
                // BLUETOOTH_CONNECT.
                if (sdk >= Build.VERSION_CODES.S) {// Android 12
                    List<String> scanPermissions = Arrays.asList(requiredPermissions);
                    // Sized one past the scan permissions so toArray fills it exactly; for
                    // example, two recommended scan permissions give an array of three.
                    requiredPermissions = new String[scanPermissions.size() + 1];
                    List<String> permissionList = new ArrayList<String>(scanPermissions);
                    permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
                    permissionList.toArray(requiredPermissions);
                }
                permissionGranted = true;
                // Every returned permission must be in the required set and granted, and one
                // failure rejects all; for permissions {scan, BLUETOOTH_CONNECT} with results
                // {GRANTED, DENIED}, the second entry finds no granted match and permissionGranted
                // becomes false. An empty permissions array leaves it true.
                for (int i = 0; i < permissions.length; i++) {
                    boolean found = false;
                    for (String requiredPermission : requiredPermissions) {
                        if (permissions[i].equals(requiredPermission)
                                && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        permissionGranted = false;
                        break;
                    }
                }
            }
        }
        // checkBluetoothEnabled runs only when both earlier conditions hold; if it returns false,
        // it has already launched the enable request and set BLE_OFF, and onActivityResult code 1
        // starts the scan instead.
        if (permissionGranted && awaitingPermissions && checkBluetoothEnabled()) {
            awaitingPermissions = false;

            setScanning(true);
        } else {
            // A denied permission, a scan not requested by setScanning, or Bluetooth being
            // disabled all end here showing the off frame.
            setState(ScanState.STATE_BLE_OFF);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Set scanning flag (start or stop bluetooth scanning)
     *
     * @param enable A boolean
     */
    public final void setScanning(final boolean enable) {
        if (enable) {
            // A non-null subscription blocks a second concurrent scan, so repeated try-again or
            // start calls are ignored.
            if (scanSubscription != null) return;

            // The library's scan permission check is the base result, and API 31 and up adds a
            // further condition to it.
            boolean bluetoothOk = bleScanner.isScanRuntimePermissionGranted();
            final int sdk = Build.VERSION.SDK_INT;
            // On API 31 and up, the bleScanner.isScanRuntimePermissionGranted() result must also
            // be combined with a granted BLUETOOTH_CONNECT before scanning.
            if (sdk >= Build.VERSION_CODES.S) {// Android 12
                boolean connectOk = (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                        == PackageManager.PERMISSION_GRANTED);
                bluetoothOk = bluetoothOk && connectOk;
            }

            // When a permission is missing, the off frame is shown, awaitingPermissions is set,
            // and on API 23 and up a request is sent; the scan is retried from
            // onRequestPermissionsResult.
            if (!bluetoothOk) {
                awaitingPermissions = true;
                setState(ScanState.STATE_BLE_OFF);
                if (sdk >= Build.VERSION_CODES.M) {
                    String[] scanPermissions = bleScanner.getRecommendedScanRuntimePermissions();
                    String[] permissionsToRequest;
                    if (sdk < Build.VERSION_CODES.S) {
                        // Only the first recommended scan permission is requested, but
                        // onRequestPermissionsResult accepts any entry of the full array.
                        permissionsToRequest = new String[]{scanPermissions[0]};
                    } else {
                        // Exactly two slots, so toArray fills this array rather than allocating a
                        // new one.
                        permissionsToRequest = new String[2];
                        List<String> permissionList = new ArrayList<>();
                        permissionList.add(scanPermissions[0]);
                        permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
                        permissionList.toArray(permissionsToRequest);
                    }
                    // Request code 9358 must match the check in onRequestPermissionsResult, or the
                    // result is treated as denied.
                    ActivityCompat.requestPermissions(this, permissionsToRequest, 9358);
                }
                // Returning here also skips invalidateOptionsMenu, so the menu refreshes only
                // after a scan really starts or stops.
                return;
            } else {
                // Shows flipper child 3; the found states are set later by other code as results
                // arrive.
                setState(ScanState.STATE_SEARCHING);

                // Stops scanning after a pre-defined scan period.
                handler.postDelayed(scanTimeoutTask, SCAN_PERIOD);

                // Clear the list ahead of a new scan (old devices shouldn't remain listed)
                scanAdapter.devices.clear();
                // The RecyclerView must be told the list emptied before new results arrive. The
                // scan below uses low-latency mode, reports every advertisement and has an empty
                // filter, so DevicePredicate alone decides which results reach DeviceListUpdater
                // on the main thread. ScanErrorHandler gets errors, and MenuResetTask runs through
                // doFinally when the scan ends, fails or is disposed.
                scanAdapter.notifyDataSetChanged();

                // Scan settings and an empty filter for the scan
                Observable<ScanResult> scanResults = bleScanner.scanBleDevices(
                        new ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                                .build(),
                        ScanFilter.empty());

                // Subscribe to scan results of supported devices
                scanSubscription = scanResults.observeOn(AndroidSchedulers.mainThread())
                        .doFinally(new MenuResetTask(this))
                        .filter(DevicePredicate.INSTANCE)
                        .subscribe(new DeviceListUpdater(this), new ScanErrorHandler(this),
                                Functions.EMPTY_ACTION, Functions.emptyConsumer());
            }
        } else {
            // Stopping with no subscription does nothing, so onPause is harmless when no scan was
            // started.
            if (scanSubscription == null) return;

            // Unsubscribe from the observable
            handler.removeCallbacks(scanTimeoutTask);
            // The timeout is removed first so it cannot fire after a manual stop; disposing also
            // runs the doFinally MenuResetTask.
            scanSubscription.dispose();
            // A scanAdapter.getItemCount() of 0 selects the not-found frame; any other value selects
            // the device list.
            setState(scanAdapter.getItemCount() == 0 ? ScanState.STATE_FIN_NOT_FOUND : ScanState.STATE_FIN_FOUND);

        }

        // Triggers onPrepareOptionsMenu() to simply refresh the menus
        invalidateOptionsMenu();
    }

    /**
     * A throttled click opens the device activity in demo mode with a fixed display name.
     */
    public void handleDemoModeButtonClick(View v) {
        if (isClickThrottled()) return;
        final String demoDeviceName = "Device Demo";
        final String demoDeviceAddress = "";
        final boolean demoMode = true;
        openDeviceActivity(demoDeviceName, demoDeviceAddress, demoMode);
    }

    /**
     * A throttled click starts a new scan; setScanning ignores it if a subscription is still held.
     */
    public void handleTryAgainButtonClick(View v) {
        if (isClickThrottled()) return;
        setScanning(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scan stops whenever the activity leaves the foreground, which also picks a finished
        // frame from the list size.
        setScanning(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is re-enabled on every return to the foreground, including returns from the
        // device activity.
        DeviceListAdapter.setListEnabled(binding.content.list, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On a new launch with Bluetooth disabled, checkBluetoothEnabled launches the enable
        // request and automatic scanning is turned off; the scan then starts from onActivityResult
        // code 1 if the user enables Bluetooth.
        if (freshLaunch && autoScanOnStart && !checkBluetoothEnabled()) {
            autoScanOnStart = false;
            return;
        }
        if (autoScanOnStart) {
            setScanning(true);
        } else {
            // Later onStart calls, such as after returning from another activity, show the
            // finished frame for the kept list instead of rescanning.
            setState(scanAdapter.getItemCount() == 0 ? ScanState.STATE_FIN_NOT_FOUND : ScanState.STATE_FIN_FOUND);
        }
        // Cleared after the first start, so later starts only show the finished frame.
        autoScanOnStart = false;
    }

    /**
     * The enable request is started without a runtime permission check, so the lint warning is
     * suppressed.
     */
    @SuppressLint("MissingPermission")
    public final boolean checkBluetoothEnabled() {
        // Only BLUETOOTH_NOT_ENABLED triggers the enable request; every other State value,
        // including BLUETOOTH_NOT_AVAILABLE, returns true.
        if (bleScanner.getState() == RxBleClient.State.BLUETOOTH_NOT_ENABLED) {
            // Shows the off frame while the system enable dialog is up; the answer comes back to
            // onActivityResult with code 1.
            setState(ScanState.STATE_BLE_OFF);

            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
            return false;
        }
        return true;
    }

    /**
     * A click less than 1000 ms after the last accepted one is rejected, and rejected clicks do
     * not move the timestamp; with an accepted click at 5000, a click at 5800 is rejected and one
     * at 6000 is accepted.
     */
    public final boolean isClickThrottled() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1_000) {
            return true;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * Performs all work necessary to switch to a new scan related state.
     * Currently, this includes updating the UI and its text to reflect the new state.
     *
     * @param newState the desired new state.
     */
    public final void setState(ScanState newState) {
        String transition = "State Transition: from " + currentState + " to " + newState;
        // The child indexes assume the flipper's children are ordered: BLE-off frame, list frame,
        // not-found frame, searching frame.
        switch (newState) {
            case STATE_EMPTY:
                // INVISIBLE rather than GONE keeps the flipper's space in the layout while nothing
                // is shown.
                binding.viewFlipper.setVisibility(View.INVISIBLE);
                break;
            case STATE_BLE_OFF:
                binding.viewFlipper.setDisplayedChild(0);
                binding.viewFlipper.setVisibility(View.VISIBLE);
                break;
            case STATE_SEARCHING:
                binding.viewFlipper.setDisplayedChild(3);
                binding.viewFlipper.setVisibility(View.VISIBLE);
                break;
            case STATE_SEARCHING_FOUND:
                // A bold searching title marks the list as still growing while the scan runs.
                binding.content.titleText.setText(getResources().getString(R.string.text_searching));
                binding.content.titleText.setTypeface(null, Typeface.BOLD);
                binding.viewFlipper.setDisplayedChild(1);
                binding.viewFlipper.setVisibility(View.VISIBLE);
                break;
            case STATE_FIN_FOUND:
                // A normal-weight title marks the list as final once the scan has stopped.
                binding.content.titleText.setText(getResources().getString(R.string.text_devices));
                binding.content.titleText.setTypeface(null, Typeface.NORMAL);
                binding.viewFlipper.setDisplayedChild(1);
                binding.viewFlipper.setVisibility(View.VISIBLE);
                break;
            case STATE_FIN_NOT_FOUND:
                binding.viewFlipper.setDisplayedChild(2);
                binding.viewFlipper.setVisibility(View.VISIBLE);
                break;
            // STATE_NOT_INITIALIZED reaches this branch; the views are left unchanged, but
            // currentState is still updated below.
            default:
                Log.e(TAG, "Unknown state in setState(): " + newState);
        }
        currentState = newState;
    }

    /**
     * Create a new intent to open the device activity
     *
     * @param deviceName (String) The display name for the device
     * @param deviceAddress (String) The MAC address of the device
     * @param demoMode (boolean) A flag whether to connect to a fake simulated device
     */
    public final void openDeviceActivity(final String deviceName, final String deviceAddress,
                                    final boolean demoMode) {
        // The name, address and demo flag are passed as extras under these three keys.
        final Intent intent = new Intent(this, DeviceActivity.class);
        intent.putExtra("DEVICE_NAME", deviceName);
        intent.putExtra("DEVICE_ADDRESS", deviceAddress);
        intent.putExtra("DEMO_MODE", demoMode);
        // Request code 3 routes the activity's result to the case 3 branch of onActivityResult.
        startActivityForResult(intent, 3);
    }

}
