/*
 * Application subclass that, at startup, keeps a weak reference to itself for static access,
 * creates the shared RxAndroidBle client with reduced logging and installs the global RxJava error
 * handler. Its static helpers style an activity's status bar to match the day/night setting and
 * show an error dialog with a fallback title. getContext depends on onCreate having run first.
 */
package com.ixtario.telrilia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import app.telrilia.handlers.DialogButtonListener;
import app.telrilia.handlers.RxErrorHandler;
import app.ui.theme.ErrorDialog;
import com.polidea.rxandroidble2.LogConstants;
import com.polidea.rxandroidble2.LogOptions;
import com.polidea.rxandroidble2.RxBleClient;

import io.reactivex.plugins.RxJavaPlugins;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class App extends Application {

    public static final String TAG = App.class.getSimpleName();
    /**
     * Held weakly so the static field does not pin the context; get() yields null once the
     * referent is cleared.
     */
    public static WeakReference<Context> contextRef;

    public static String variant;

    public RxBleClient bleClient;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before anything calls getContext, since contextRef stays null until this line
        // and get() on it would throw.
        contextRef = new WeakReference<Context>(this);

        // The generator is built and released at once; no instance is kept.
        new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME).release();

        // Init DI
        Context applicationContext = getApplicationContext();
        // Throws NullPointerException before the client sees a null context.
        Objects.requireNonNull(applicationContext);
        bleClient = RxBleClient.create(applicationContext);

        // Merge the new log options with the current setup, options left null keep the old value
        LogOptions logOptions = new LogOptions.Builder()
                .setLogLevel(LogConstants.WARN)
                .setMacAddressLogSetting(LogConstants.MAC_ADDRESS_TRUNCATED)
                .setUuidsLogSetting(LogConstants.NONE)
                .setShouldLogAttributeValues(Boolean.FALSE)
                .setShouldLogScannedPeripherals(Boolean.FALSE)
                .build();
        RxBleClient.updateLogOptions(logOptions);

        // RxJava sends errors it cannot deliver to a subscriber, such as those raised after
        // disposal, to this handler instead of its default handling.
        RxJavaPlugins.setErrorHandler(RxErrorHandler.INSTANCE);
    }

    /**
     * Throws NullPointerException if called before onCreate, and returns null if the weak
     * reference has been cleared.
     */
    public static Context getContext() {
        return contextRef.get();
    }

    public static void applyStatusBarStyle(Activity act) {
        int color = ContextCompat.getColor(act, R.color.colorBackground);
        Window win = act.getWindow();
        int sdk = Build.VERSION.SDK_INT;

        int nightMode = AppCompatDelegate.getDefaultNightMode();
        // Dark when night mode is forced on, or when it is not forced off and the current
        // configuration carries the night bit; MODE_NIGHT_FOLLOW_SYSTEM with a dark system UI
        // gives true, while MODE_NIGHT_NO gives false whatever the configuration.
        boolean hasDarkTheme = nightMode == AppCompatDelegate.MODE_NIGHT_YES
                || (nightMode != AppCompatDelegate.MODE_NIGHT_NO
                && (act.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);

        if (hasDarkTheme) {
            // From API 23 the icon colour can be switched, so the bar takes the theme background
            // and the light-status-bar flag is cleared to get light icons; older releases get a
            // fixed dark gray.
            if (sdk >= Build.VERSION_CODES.M) {
                win.setStatusBarColor(color);
                View v = win.getDecorView();
                v.setSystemUiVisibility(v.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                win.setStatusBarColor(Color.DKGRAY);
            }
        } else {
            // Setting the light-status-bar flag gives dark icons over the background colour; below
            // API 23 a fixed light gray is used instead.
            if (sdk >= Build.VERSION_CODES.M) {
                win.setStatusBarColor(color);
                View v = win.getDecorView();
                v.setSystemUiVisibility(v.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                win.setStatusBarColor(Color.LTGRAY);
            }
        }
    }

    public static void showDieDialog(Activity activity, String header, String reason, boolean finishActivity) {
        Log.e(activity.getClass().getSimpleName(), "Die reason: " + reason);

        String text = header;

        // header must not be null; an empty header is replaced by the generic error title string.
        if (header.isEmpty()) {
            text = activity.getResources().getString(R.string.text_error_title);
        }

        ErrorDialog dialogHandler = new ErrorDialog();

        DialogButtonListener dlg = new DialogButtonListener(finishActivity, activity, dialogHandler);
        dialogHandler.showErrorDialog(activity, text, reason, dlg);
    }
}
