/*
 * Click handler that dismisses the dialog given at construction and does nothing else.
 */
package app.ui.theme;

import android.app.Dialog;
import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
  public final Dialog dialog;

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
  }

  public CloseClickListener(Dialog dialog) {
    this.dialog = dialog;
  }
}
