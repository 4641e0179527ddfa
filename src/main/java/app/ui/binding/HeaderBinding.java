/*
 * Accepts a root layout, icon and nested layout but keeps none.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;

public final class HeaderBinding {

  public HeaderBinding(LinearLayout rootView, ImageView iconView,
      LinearLayout layout) {
  }

}
