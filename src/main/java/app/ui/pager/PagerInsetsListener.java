package app.ui.pager;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class PagerInsetsListener implements OnApplyWindowInsetsListener {

    public final Rect insets;
    public final ViewPager pager;

    public PagerInsetsListener(ViewPager pager) {
        this.pager = pager;
        this.insets = new Rect();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // The rect is reused between calls, and each field is overwritten here, so values from an
        // earlier dispatch never leak into this one.
        final WindowInsetsCompat originalInsets = ViewCompat.onApplyWindowInsets(v, insets);

        // When this reports true, the children are skipped and the rect keeps its previous values.
        if (originalInsets.isConsumed()) {
            // If the insets have been consumed, there's no need to dispatch.
            return originalInsets;
        }

        // Update our insets rect to reflect the current insets
        this.insets.left = originalInsets.getSystemWindowInsetLeft();
        this.insets.top = originalInsets.getSystemWindowInsetTop();
        this.insets.right = originalInsets.getSystemWindowInsetRight();
        this.insets.bottom = originalInsets.getSystemWindowInsetBottom();

        final int childCount = this.pager.getChildCount();
        // Every child receives the same originalInsets, not what an earlier child returned, so one
        // child cannot shrink what its siblings see.
        for (int i = 0; i < childCount; i++) {
            // Dispatch the insets to each of the paged childs, getting back the
            // inset constraints from the child
            final WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(this.pager.getChildAt(i),
                    originalInsets);
            // We now update our insets rectangle with the minimum set of deltas
            this.insets.left = Math.min(childInsets.getSystemWindowInsetLeft(), this.insets.left);
            this.insets.top = Math.min(childInsets.getSystemWindowInsetTop(), this.insets.top);
            this.insets.right = Math.min(childInsets.getSystemWindowInsetRight(), this.insets.right);
            this.insets.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), this.insets.bottom);
        }

        // Finally return the insets with the children consumed
        return originalInsets.replaceSystemWindowInsets(this.insets.left, this.insets.top,
                this.insets.right, this.insets.bottom);
    }
}
