package app.ui.theme;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class NonScrollingLayoutManager extends LinearLayoutManager {
  public NonScrollingLayoutManager(ThemeSettings settings, Context context) {
    super(context, RecyclerView.VERTICAL, false);
  }

  /**
   * Overrides canScrollVertically() to return false unconditionally, for every item count.
   */
  @Override
  public boolean canScrollVertically() {
    return false;
  }
}
