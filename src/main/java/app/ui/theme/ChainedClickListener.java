/*
 * Click handler that runs a wrapped click listener and then dismisses a dialog.
 */
package app.ui.theme;

import android.app.Dialog;
import android.view.View;

public final class ChainedClickListener implements View.OnClickListener {
  public final View.OnClickListener listener;

  public final Dialog dialog;

  @Override
  public final void onClick(View view) {
    // The wrapped listener runs first, while the dialog is still showing; if it throws, the dialog
    // is not dismissed.
    listener.onClick(view);
    dialog.dismiss();
  }

  public ChainedClickListener(View.OnClickListener listener, Dialog dialog) {
    this.listener = listener;
    this.dialog = dialog;
  }
}
