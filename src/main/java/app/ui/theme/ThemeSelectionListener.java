/*
 * Carries the settings and the list that the row click handler needs to find and record the chosen
 * mode; it declares no behaviour of its own.
 */
package app.ui.theme;

import androidx.recyclerview.widget.RecyclerView;

public final class ThemeSelectionListener implements ThemeAdapter.SelectionListener {
  public final ThemeSettings settings;

  public final RecyclerView list;

  public ThemeSelectionListener(ThemeSettings settings, RecyclerView list) {
    this.settings = settings;
    this.list = list;
  }
}
