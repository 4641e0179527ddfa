package app.ui.theme;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class NonScrollingLayoutManager extends LinearLayoutManager {
  public NonScrollingLayoutManager(ThemeSettings settings, Context context) {
    super(1, false);
  }

  /**
   * Overrides f() to return false unconditionally, for every item count.
   */
  @Override
  public boolean f() {
    return false;
  }
}
