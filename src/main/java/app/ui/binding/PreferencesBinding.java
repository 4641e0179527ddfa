/*
 * Holds the root of a settings layout, one inner constraint container and three SwitchCompat
 * toggles. The constructor receives twenty-five views and keeps those five. The image button,
 * guidelines, text views, header layout and the other inner containers are accepted but not
 * stored.
 */
package app.ui.binding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

public final class PreferencesBinding {

  public final ConstraintLayout root;

  public final ConstraintLayout detailsLayout;

  public final SwitchCompat notifySwitch;

  public final SwitchCompat soundSwitch;

  public final SwitchCompat vibrateSwitch;

  public PreferencesBinding(ConstraintLayout rootView, ImageButton btnView,
      Guideline guideline, Guideline guideline2,
      ConstraintLayout detailsV2, ConstraintLayout detailsV3,
      SwitchCompat notifyToggle, ConstraintLayout detailsV4,
      SwitchCompat soundToggle, Guideline guideline3,
      TextView headerText, TextView infoView, TextView labelText,
      TextView detailText, TextView infoText, TextView summaryText,
      TextView messageText, TextView titleText, Guideline guideline4,
      LinearLayout headerView, Guideline guideline5,
      TextView descriptionText, Guideline guideline6,
      ConstraintLayout detailsV5, SwitchCompat vibrateToggle) {
    this.root = rootView;
    // detailsLayout is detailsV3, not detailsV2, detailsV4 or detailsV5.
    this.detailsLayout = detailsV3;
    this.notifySwitch = notifyToggle;
    this.soundSwitch = soundToggle;
    // vibrateSwitch comes from the last argument, after detailsV5.
    this.vibrateSwitch = vibrateToggle;
  }

}
