/*
 * Gathers the widgets of a detail view into public final fields so callers can reach them
 * directly. The constructor receives every view of the layout, including guidelines, header and
 * footer containers, buttons and icons, but keeps only seventeen of them. The rest are dropped
 * when it returns. Each field is assigned once, so a binding always points at the same widgets.
 */
package app.ui.binding;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.ixtario.telrilia.ui.TopAlignedTextView;

public final class DetailBinding {

  public final LinearLayout container;

  public final ToggleButton toggle;

  public final TextView titleText;

  public final LinearLayout detailsLayout;

  public final TextView amountText;

  public final TextView dateText;

  public final ImageView dateIcon;

  public final TextView timeText;

  public final ImageView timeIcon;

  public final TextView durationText;

  public final ImageView durationIcon;

  public final TextView distanceText;

  public final ImageView distanceIcon;

  public final TextView noteText;

  public final ToggleButton alarmToggle;

  public final TopAlignedTextView summaryText;

  public final TopAlignedTextView detailText;

  public DetailBinding(LinearLayout rootView, ToggleButton duplicateView,
      TextView titleText, Guideline guideline, Guideline guideline2,
      Guideline guideline3, Guideline guideline4,
      Guideline guideline5, ConstraintLayout headerView,
      LinearLayout detailsV2, TextView amountText, TextView dateText,
      ImageView dateIcon, TextView timeText, ImageView timeIcon,
      TextView detailText, ImageView detailIcon,
      TextView distanceText, ImageView distanceIcon,
      TextView noteText, Guideline guideline6,
      ImageView iconView, Guideline guideline7,
      Guideline guideline8, Guideline guideline9,
      Guideline guideline10, ImageView pinIcon,
      Guideline guideline11, ConstraintLayout microView,
      Guideline guideline12, TextView statusText,
      Button paymentView, ToggleButton dimToggle,
      ImageButton excludedView, LinearLayout footer7,
      TopAlignedTextView detailText2, ImageView statusIcon,
      Guideline guideline13, ConstraintLayout contentView,
      TopAlignedTextView summaryText, LinearLayout footer8) {
    this.container = rootView;
    // toggle keeps the second argument, duplicateView.
    this.toggle = duplicateView;
    this.titleText = titleText;
    this.detailsLayout = detailsV2;
    this.amountText = amountText;
    this.dateText = dateText;
    this.dateIcon = dateIcon;
    this.timeText = timeText;
    this.timeIcon = timeIcon;
    // durationText and durationIcon take the detailText and detailIcon arguments, not parameters
    // named after durations.
    this.durationText = detailText;
    this.durationIcon = detailIcon;
    this.distanceText = distanceText;
    this.distanceIcon = distanceIcon;
    this.noteText = noteText;
    // alarmToggle holds the dimToggle argument; paymentView and excludedView are not kept.
    this.alarmToggle = dimToggle;
    // summaryText takes the detailText2 argument and detailText takes the summaryText argument, so
    // these two names cross over between parameters and fields.
    this.summaryText = detailText2;
    this.detailText = summaryText;
  }

}
