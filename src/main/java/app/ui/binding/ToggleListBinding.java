package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

public final class ToggleListBinding {

  public final TextView titleText;

  public final SwitchCompat toggle;

  public final LinearLayout layout;

  public final RecyclerView list;

  /**
   * list holds the recycler argument; toggleText and listLayout are accepted
   * but not kept as fields.
   */
  public ToggleListBinding(LinearLayout rootView, TextView titleText,
      SwitchCompat toggle, LinearLayout layout,
      TextView toggleText, RecyclerView recycler,
      LinearLayout listLayout) {
    this.titleText = titleText;
    this.toggle = toggle;
    this.layout = layout;
    this.list = recycler;
  }

}
