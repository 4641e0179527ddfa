/*
 * Accepts a root layout, button, icon and nested layout but keeps none.
 */
package app.ui.binding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class FooterBinding {

  public FooterBinding(LinearLayout rootView, Button button,
      ImageView iconView, LinearLayout layout) {
  }

  }
