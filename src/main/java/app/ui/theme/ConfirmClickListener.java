/*
 * Confirm-button handler for the theme chooser: it reports the mode currently held in the settings
 * and then closes the dialog.
 */
package app.ui.theme;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
  public final ThemeSettings settings;

  public final DialogInterface.OnClickListener listener;

  public final Dialog dialog;

  @Override
  public final void onClick(View view) {
    // The mode's value, 0 to 2, is passed as the which argument and is read at click time, so the
    // latest row tap wins.
    listener.onClick(dialog, settings.selectedMode.value);
    dialog.dismiss();
  }

  public ConfirmClickListener(ThemeSettings settings, DialogInterface.OnClickListener listener, Dialog dialog) {
    this.settings = settings;
    this.listener = listener;
    this.dialog = dialog;
  }
}
