/*
 * Runnable that handles an error code from libmd: it stops the session through onDisconnected,
 * logs and toasts a message for codes 1 to 3 or a generic one for any other code, then finishes
 * the activity with an error.
 */
package app.telrilia.handlers;

import android.util.Log;
import android.widget.Toast;

public final class ErrorHandlerTask implements Runnable {
    public final int errorCode;
    public final DeviceConnectionActivity activity;

    public ErrorHandlerTask(DeviceConnectionActivity activity, int errorCode) {
        this.activity = activity;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        final Toast toast;

        // Runs first, so the periodic tasks are removed and the coil is switched off before the
        // message appears.
        activity.onDisconnected();
        switch (errorCode) {
            case 1:
                Log.e(DeviceConnectionActivity.LOG_TAG, "Error caught from libmd: EMDSYSFAIL\n");
                toast = Toast.makeText(activity.getApplicationContext(), "System error", Toast.LENGTH_LONG);
                break;
            case 2:
                Log.e(DeviceConnectionActivity.LOG_TAG, "Error caught from libmd: EREXMITFAIL\n");
                toast = Toast.makeText(activity.getApplicationContext(), "Connection timeout", Toast.LENGTH_LONG);
                break;
            case 3:
                Log.e(DeviceConnectionActivity.LOG_TAG, "Error caught from libmd: EPROTOMISMATCH\n");
                toast = Toast.makeText(activity.getApplicationContext(), "Wrong coil protocol", Toast.LENGTH_LONG);
                break;
            // Any other code, including 0 or negative values, is shown with its number.
            default:
                Log.e(DeviceConnectionActivity.LOG_TAG, "Unknown error caught from libmd; err = " + errorCode);
                toast = Toast.makeText(activity.getApplicationContext(), "Unknown error: " + errorCode, Toast.LENGTH_LONG);
                break;
        }
        toast.show();
        // Closes the activity started with request code 2 and finishes this one, which releases
        // its resources.
        activity.finishWithError();
    }
}
