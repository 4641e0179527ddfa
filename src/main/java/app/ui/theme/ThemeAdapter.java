/*
 * RecyclerView adapter that lists theme modes as single-text rows and shows one selected row in
 * bold. Rows are inflated through ListItemBinding, and each row gets a click listener that moves
 * selectedPosition and makes the old and new rows rebind. Text colour is resolved in a
 * configuration forced to the app's default night mode, so rows follow the chosen app theme and
 * not only the system setting. selectedPosition is -1 when no row is selected.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.ixtario.telrilia.App;
import com.ixtario.telrilia.R;

import app.ui.binding.ListItemBinding;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter {
  public SelectionListener selectionListener;

  public int selectedPosition;

  public final List<ThemeMode> items = new ArrayList<>();

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ThemeViewHolder themeViewHolder = (ThemeViewHolder)holder;
    Resources resources = App.getContext().getResources();
    Context context = App.getContext();
    // A copy, so changing uiMode below leaves the live resources configuration untouched.
    Configuration configuration = new Configuration(resources.getConfiguration());
    int nightMode = AppCompatDelegate.getDefaultNightMode();
    // 0x30 is the night mask of uiMode: 0x10 forces day, 0x20 forces night
    int uiMode = resources.getConfiguration().uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
    // Example: MODE_NIGHT_YES clears the night bits and adds the night flag; any other mode, such
    // as follow-system, keeps the system uiMode unchanged.
    configuration.uiMode = nightMode == AppCompatDelegate.MODE_NIGHT_NO ? uiMode | Configuration.UI_MODE_NIGHT_NO
        : nightMode == AppCompatDelegate.MODE_NIGHT_YES ? uiMode | Configuration.UI_MODE_NIGHT_YES
        : resources.getConfiguration().uiMode;
    // The colour is looked up in a context built from that configuration, so night-qualified
    // colour resources apply.
    int textColor = ContextCompat.getColor(context.createConfigurationContext(configuration), R.color.textColorInverted);
    ThemeMode themeMode = this.items.get(position);
    String[] titles = resources.getStringArray(R.array.mode_list_titles);
    int ordinal = themeMode.ordinal();
    // The title is picked by ordinal: ITEM_SYSTEM gets titles[0], ITEM_DAY titles[1] and
    // ITEM_NIGHT titles[2], so the array needs at least three entries.
    String title = ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? "Unknown item type" : titles[2] : titles[1]
        : titles[0];
    themeViewHolder.binding.text.setText(title);
    themeViewHolder.binding.text.setTextColor(textColor);
    // The row's selected state is set on every bind, so selector backgrounds follow the current
    // selection after recycling.
    themeViewHolder.itemView.setSelected((this.selectedPosition == position));
    // Both branches set the typeface, so a recycled row does not stay bold after losing
    // selection.
    if (this.selectedPosition == position) {
      themeViewHolder.binding.text.setTypeface(null, Typeface.BOLD);
    } else {
      themeViewHolder.binding.text.setTypeface(null, Typeface.NORMAL);
    } 
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ListItemBinding listItemBinding = ListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    View root = listItemBinding.root;
    ThemeViewHolder themeViewHolder = new ThemeViewHolder(listItemBinding);
    // One listener per holder, reading the position at click time, so it stays correct when the
    // holder is reused for another row.
    root.setOnClickListener(new ThemeItemClickListener(this, themeViewHolder));
    return themeViewHolder;
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  public static class ThemeViewHolder extends RecyclerView.ViewHolder {
    public final ListItemBinding binding;

    public ThemeViewHolder(ListItemBinding binding) {
      super(binding.root);
      this.binding = binding;
    }
  }
  
  public enum ThemeMode {
    ITEM_SYSTEM(0),
    ITEM_DAY(1),
    ITEM_NIGHT(2);

    /**
     * value is compared with the caller's current setting and reported on confirm; for each
     * constant it equals the ordinal.
     */
    public final int value;

    ThemeMode(int value) {
      this.value = value;
    }
  }

  public ThemeAdapter() {
    // -1 matches no position, so no row starts bold.
    this.selectedPosition = -1;
  }

  public static interface SelectionListener {}
}
