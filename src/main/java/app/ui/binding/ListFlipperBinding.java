package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

public final class ListFlipperBinding {

  public final LinearLayout root;

  public final Button button;

  public final TextView factoryTextView;

  public final ToggleListBinding content;

  public final LinearLayout verLayout;

  public final TextView emptyText;

  public final ViewFlipper viewFlipper;

  /**
   * content holds the nested ToggleListBinding, the eighth argument, and verLayout the
   * fourteenth, layout; the header, footer and action bindings are not kept.
   */
  public ListFlipperBinding(LinearLayout rootView, LinearLayout toolarView,
      HeaderBinding leaptionView, Button button, TextView subtitleText,
      TextView titleText, RelativeLayout contentView,
      ToggleListBinding toggleView, FooterBinding buttonView,
      ImageView iconView, ActionBinding action,
      TextView hintText, View commentView,
      LinearLayout layout, TextView emptyText,
      ViewFlipper flipper) {
    this.root = rootView;
    this.button = button;
    this.factoryTextView = titleText;
    this.content = toggleView;
    this.verLayout = layout;
    this.emptyText = emptyText;
    this.viewFlipper = flipper;
  }
}
