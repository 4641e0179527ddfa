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

import b.b.c.l;
import b.h.c.a_2;

import app.telrilia.handlers.DialogButtonListener;
import app.telrilia.handlers.RxErrorHandler;
import app.ui.theme.ErrorDialog;
import d.e.a.a0;
import d.e.a.c0;
import d.e.a.g0;
import d.e.a.s0.q;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class App extends Application {

    public static final String TAG = App.class.getSimpleName();
    public static WeakReference<Context> contextRef;

    public g0 appComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        // Weak so the static field does not keep the application alive; getContext() returns
        // whatever is still referenced.
        contextRef = new WeakReference<Context>(this);

        new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

        // Init DI
        a0.a_2 builder = new a0.a_2(null);
        Context applicationContext = getApplicationContext();
        // Throws NullPointerException before the builder sees a null context.
        Objects.requireNonNull(applicationContext);
        builder.a = applicationContext;
        appComponent = new a0(builder, null).P.get();

        // Merge the new log options with the current setup, options left null keep the old value
        c0 logOptions = new c0(5, 3, Integer.MAX_VALUE, Boolean.FALSE, Boolean.FALSE, null);
        d.e.a.s0.u.a_2 oldSetup = q.d_4;
        d.e.a.s0.u.a_2 newSetup = new d.e.a.s0.u.a_2(
                logOptions.a != null ? logOptions.a.intValue() : oldSetup.a,
                logOptions.b != null ? logOptions.b.intValue() : oldSetup.b,
                logOptions.c != null ? logOptions.c.intValue() : oldSetup.c,
                logOptions.d_4 != null ? logOptions.d_4.booleanValue() : oldSetup.d_4,
                logOptions.e != null ? logOptions.e.booleanValue() : oldSetup.e,
                oldSetup.f);
        q.a("Received new options (%s) and merged with old setup: %s. New setup: %s", logOptions, oldSetup, newSetup);
        // Assigned after logging, so the message shows both the old and the merged setup.
        q.d_4 = newSetup;

        e.a.b0.a_2.a = RxErrorHandler.INSTANCE;
    }

    public static Context getContext() {
        // Throws NullPointerException if called before onCreate has assigned contextRef.
        return contextRef.get();
    }

    public static void applyStatusBarStyle(Activity act) {
        int color = a_2.b(act, R.color.colorBackground);
        Window win = act.getWindow();
        int sdk = Build.VERSION.SDK_INT;

        int nightMode = l.b_4;
        // A value of 2 forces dark, 1 forces light, and any other value follows the
        // configuration's night flag.
        boolean hasDarkTheme = nightMode == 2
                || (nightMode != 1
                && (act.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);

        if (hasDarkTheme) {
            // The light status bar flag exists only from API 23, so older versions get a fixed
            // gray bar instead of the theme color.
            if (sdk >= Build.VERSION_CODES.M) {
                win.setStatusBarColor(color);
                View v = win.getDecorView();
                // Cleared in dark mode so the status bar icons stay light on the dark background.
                v.setSystemUiVisibility(v.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                win.setStatusBarColor(Color.DKGRAY);
            }
        } else {
            if (sdk >= Build.VERSION_CODES.M) {
                win.setStatusBarColor(color);
                View v = win.getDecorView();
                // Set in light mode so the icons turn dark against the light background.
                v.setSystemUiVisibility(v.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                win.setStatusBarColor(Color.LTGRAY);
            }
        }
    }

    public static void showDieDialog(Activity activity, String header, String reason, boolean finishActivity) {
        Log.e(activity.getClass().getSimpleName(), "Die reason: " + reason);

        String text = header;

        // An empty header falls back to the generic error title; a null header throws here.
        if (header.isEmpty()) {
            text = activity.getResources().getString(R.string.text_error_title);
        }

        ErrorDialog dialogHandler = new ErrorDialog();

        DialogButtonListener dlg = new DialogButtonListener(finishActivity, activity, dialogHandler);
        dialogHandler.showErrorDialog(activity, text, reason, dlg);
    }
}
