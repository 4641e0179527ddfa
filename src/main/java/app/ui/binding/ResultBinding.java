/*
 * Keeps a title text, a progress bar and a status text out of the twenty-six views its constructor
 * receives. The buttons, icon, containers, guidelines, info, employee and report texts and footer
 * are discarded.
 */
package app.ui.binding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

public final class ResultBinding {

  public final TextView titleText;

  public final ProgressBar progressBar;

  public final TextView statusText;

  public ResultBinding(LinearLayout rootView, Guideline guideline,
      Guideline guideline2, Guideline guideline3,
      Guideline guideline4, Guideline guideline5,
      ConstraintLayout contentView, Button occurView, Guideline guideline6,
      TextView titleText, Button unresolvedView,
      Button resolvedView, ImageView iconView,
      ConstraintLayout contentView2, Guideline guideline7,
      TextView infoView, ProgressBar progressBar,
      Guideline guideline8, Guideline guideline9,
      Guideline guideline10, TextView employeeView,
      Guideline guideline11, TextView reportView,
      Guideline guideline12, TextView statusText,
      LinearLayout footerView) {
    // titleText is the tenth argument, between the occurView and unresolvedView buttons.
    this.titleText = titleText;
    this.progressBar = progressBar;
    // statusText is the second-to-last argument; the footer after it is not stored.
    this.statusText = statusText;
  }
}
