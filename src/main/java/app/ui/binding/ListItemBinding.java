/*
 * Inflates a list row and wraps its root and its single text view, failing at once if the text
 * view is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtario.telrilia.R;

public final class ListItemBinding {

  public final LinearLayout root;

  public final TextView text;

  public ListItemBinding(LinearLayout root, TextView text) {
    this.root = root;
    this.text = text;
  }

  public static ListItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false returns the row's own root; attaching is then done by
    // hand.
    View root = inflater.inflate(R.layout.list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    TextView text = (TextView) root.findViewById(R.id.item_text);
    // A null lookup means the layout lacks the item text id; the exception names that resource.
    if (text == null) {
      String resourceName = root.getResources().getResourceName(R.id.item_text);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
    // The cast requires the layout's root to be a LinearLayout.
    return new ListItemBinding((LinearLayout) root, text);
  }
}
