/*
 * Keeps two of the fifteen views passed to its constructor: the progress bar and a message text.
 * The root, icon, containers, guidelines, spinner, status and error texts and footer are accepted
 * and discarded.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

public final class SpinnerBinding {

  public final ProgressBar progressBar;

  public final TextView messageText;

  public SpinnerBinding(LinearLayout rootView, ImageView iconView,
      ConstraintLayout contentView, Guideline guideline,
      TextView spinnerText, ProgressBar progressBar,
      Guideline guideline2, Guideline guideline3,
      Guideline guideline4, TextView statusText,
      Guideline guideline5, TextView errorText,
      Guideline guideline6, TextView messageText,
      LinearLayout footerView) {
    this.progressBar = progressBar;
    // messageText is the fourteenth argument, not spinnerText or errorText.
    this.messageText = messageText;
  }
}
