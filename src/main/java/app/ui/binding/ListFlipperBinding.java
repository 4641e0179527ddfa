/*
 * Groups the views of a screen built around a ViewFlipper and nests a ToggleListBinding for one of
 * its frames. Of the sixteen constructor arguments, seven become public final fields. The inner
 * root layout, header layout, image, divider and description and title texts are also dropped.
 */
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

  public final Button demoModeButton;

  public final TextView factoryTextView;

  public final ToggleListBinding content;

  public final LinearLayout verLayout;

  public final TextView verTextView;

  public final ViewFlipper viewFlipper;

  /**
   * content holds the nested ToggleListBinding, the eighth argument, and verLayout the
   * fourteenth; the header, footer and action bindings are not kept.
   */
  public ListFlipperBinding(LinearLayout rootView, LinearLayout rootLayout,
      HeaderBinding bleOffFrame, Button demoModeButton, TextView descriptionTextView,
      TextView factoryTextView, RelativeLayout headerLayout,
      ToggleListBinding listFrame, FooterBinding notFoundFrame,
      ImageView phoneBtImage, ActionBinding searchingFrame,
      TextView titleTextView, View verDivider,
      LinearLayout verLayout, TextView verTextView,
      ViewFlipper viewFlipper) {
    // root is the outer rootView, not the rootLayout argument that follows it.
    this.root = rootView;
    this.demoModeButton = demoModeButton;
    this.factoryTextView = factoryTextView;
    this.content = listFrame;
    this.verLayout = verLayout;
    this.verTextView = verTextView;
    // viewFlipper is the last argument; the flipper's child frames are reached only through
    // content.
    this.viewFlipper = viewFlipper;
  }
}
