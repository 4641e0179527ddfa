/*
 * Runs one theme chooser dialog per call: show builds the list and a fresh adapter, row taps write
 * selectedMode here, and the confirm button later reports that mode. Each show call replaces
 * adapter and selectedMode.
 */
package app.ui.theme;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtario.telrilia.R;

public class ThemeSettings {
  public ThemeAdapter adapter;

  public ThemeAdapter.ThemeMode selectedMode;

  /**
   * Shows the theme chooser with the mode of currentValue selected; confirm reports the chosen
   * mode's value to the listener as its which argument.
   */
  public void show(Activity activity, int currentValue, DialogInterface.OnClickListener listener) {
    Dialog dialog = new Dialog(activity);
    dialog.setTitle(R.string.text_theme);
    dialog.setContentView(R.layout.dialog_theme);
    RecyclerView list = dialog.findViewById(R.id.themeList);
    list.setLayoutManager(new NonScrollingLayoutManager(this, activity));
    adapter = new ThemeAdapter();
    for (ThemeAdapter.ThemeMode mode : ThemeAdapter.ThemeMode.values()) {
      adapter.items.add(mode);
      // Example: currentValue 1 matches ITEM_DAY at index 1, so that row starts selected. With no
      // match, selectedPosition stays -1 and selectedMode keeps any earlier value.
      if (mode.value == currentValue) {
        adapter.selectedPosition = adapter.items.size() - 1;
        selectedMode = mode;
      }
    }
    adapter.selectionListener = new ThemeSelectionListener(this, list);
    list.setAdapter(adapter);
    dialog.findViewById(R.id.confirmButton).setOnClickListener(new ConfirmClickListener(this, listener, dialog));
    dialog.findViewById(R.id.cancelButton).setOnClickListener(new CancelClickListener(dialog));
    dialog.show();
  }
}
