/*
 * Holds typed references to the device screen's views, found by id under one inflated root. The
 * ground-balance seek bar and its two labels are grouped in a nested holder built from the same
 * root. Every lookup happens once, in the constructor, so callers read fields instead of calling
 * findViewById again.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtario.telrilia.R;

/**
 * The views of the device screen, looked up once from its inflated layout.
 */
public final class DeviceBinding {

  public final LinearLayout root;

  public final TextView deviceText;

  public final TextView statusText;

  public final TextView stateText;

  public final TextView readingText;

  public final TextView batteryText;

  public final GroundBalanceBinding groundBalance;

  public final Button powerOffButton;

  public final Button settingsButton;

  public DeviceBinding(View root) {
    // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
    this.root = (LinearLayout) root;
    // findViewById returns null for an id the layout lacks, so a mismatch only shows up later, as
    // a NullPointerException where the field is used.
    this.deviceText = root.findViewById(R.id.deviceText);
    this.statusText = root.findViewById(R.id.statusText);
    this.stateText = root.findViewById(R.id.stateText);
    this.readingText = root.findViewById(R.id.readingText);
    this.batteryText = root.findViewById(R.id.batteryText);
    this.groundBalance = new GroundBalanceBinding(root);
    this.powerOffButton = root.findViewById(R.id.powerOffButton);
    this.settingsButton = root.findViewById(R.id.settingsButton);
  }

  public static final class GroundBalanceBinding {

    public final SeekBar seekBar;

    public final TextView valueText;

    public final TextView modeText;

    public GroundBalanceBinding(View root) {
      // Searches the whole screen's root rather than a sub-view, so the first view in the layout
      // with each id is taken.
      this.seekBar = root.findViewById(R.id.groundBalanceSeekBar);
      this.valueText = root.findViewById(R.id.groundBalanceValueText);
      this.modeText = root.findViewById(R.id.groundBalanceModeText);
    }
  }
}
