/*
 * Rx Action that clears the scan screen's subscription field and asks Android to rebuild the
 * options menu.
 */
package app.telrilia.handlers;

import com.ixtario.telrilia.ScanActivity;

import io.reactivex.functions.Action;

/**
 * Runs when a scan ends for any reason: forgets the subscription, so a new scan can start, and
 * refreshes the menu.
 */
public final class MenuResetTask implements Action {
    public final ScanActivity activity;

    public MenuResetTask(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scanSubscription = null;
        // invalidateOptionsMenu makes Android rebuild the menu, so its items reflect the cleared
        // subscription.
        activity.invalidateOptionsMenu();
    }
}
