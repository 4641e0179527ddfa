/*
 * Handles a tap on a theme row: it moves the adapter's selection to the tapped row, rebinds both
 * affected rows, and records the matching mode in ThemeSettings when a selection listener is set.
 */
package app.ui.theme;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public final class ThemeItemClickListener implements View.OnClickListener {
  public final ThemeAdapter adapter;

  public final ThemeAdapter.ThemeViewHolder viewHolder;

  @Override
  public final void onClick(View view) {
    // redraw the previously selected row, then the newly selected one
    adapter.notifyItemChanged(adapter.selectedPosition);
    adapter.notifyItemChanged(adapter.selectedPosition = viewHolder.getAdapterPosition());
    ThemeAdapter.SelectionListener selectionListener = adapter.selectionListener;
    if (selectionListener != null) {
      // The cast requires the adapter's selection listener to be a ThemeSelectionListener.
      ThemeSelectionListener themeSelectionListener = (ThemeSelectionListener)selectionListener;
      ThemeSettings themeSettings = themeSelectionListener.settings;
      RecyclerView recyclerView = themeSelectionListener.list;
      Objects.requireNonNull(themeSettings);
      Objects.requireNonNull(recyclerView);
      RecyclerView.ViewHolder clickedHolder = recyclerView.getChildViewHolder(view);
      int i = -1;
      if (clickedHolder != null)
        i = clickedHolder.getAdapterPosition(); 
      // The position comes from the list's holder for the clicked view, which is the tapped row;
      // that row's mode then becomes the one confirm reports.
      themeSettings.selectedMode = themeSettings.adapter.items.get(i);
    } 
  }

  public ThemeItemClickListener(ThemeAdapter adapter, ThemeAdapter.ThemeViewHolder viewHolder) {
    this.adapter = adapter;
    this.viewHolder = viewHolder;
  }
}
