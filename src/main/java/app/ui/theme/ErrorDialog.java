/*
 * Builds and shows a dialog with no title bar and no cancel, filled with a given title, message
 * and OK-button handler. The last dialog built stays in a public field.
 */
package app.ui.theme;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixtario.telrilia.R;

public class ErrorDialog {
  public Dialog dialog;

  public void showErrorDialog(final Activity mActivity, String mTitle, String mMessage, final View.OnClickListener mOnClickListener) {
    // Each call replaces the field with a new dialog; an earlier one is not dismissed here.
    this.dialog = new Dialog(mActivity);
    // Requested before setContentView, or the platform throws.
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Back presses and outside taps cannot close it, so closing it is left to the OK listener.
    this.dialog.setCancelable(false);
    this.dialog.setContentView(R.layout.dialog_error);
    // A transparent window background leaves only the layout's own drawing visible.
    this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    ((TextView)this.dialog.findViewById(R.id.titleTextView)).setText(mTitle);
    ((TextView)this.dialog.findViewById(R.id.msgTextView)).setText(mMessage);
    ((Button)this.dialog.findViewById(R.id.okButton)).setOnClickListener(mOnClickListener);
    this.dialog.show();
  }
}
