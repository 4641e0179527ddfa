/*
 * ContentObserver that passes every change notification, whether caused by the app itself or not,
 * to its listener's refreshState. The callback runs on the Handler given to the constructor.
 */
package app.telrilia.handlers;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the system settings and refreshes the screen's state when they change.
 */
public final class SettingsObserver extends ContentObserver {
    public interface SettingsChangeListener {
        void refreshState();
    }

    public final SettingsChangeListener listener;

    public SettingsObserver(Handler handler, SettingsChangeListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        listener.refreshState();
    }
}
