/*
 * Accepts a root layout, icon and nested layout but keeps none.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;

public final class ActionBinding {

  public ActionBinding(LinearLayout rootView, ImageView iconView,
      LinearLayout layout) {
  }

  }
