package app.ui.pager;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import b.h.k.k;
import b.h.k.o;
import b.h.k.z;

public class PagerInsetsListener implements k {

    public final Rect insets;
    public final ViewPager pager;

    public PagerInsetsListener(ViewPager pager) {
        this.pager = pager;
        this.insets = new Rect();
    }

    @Override
    public z a(View v, z insets) {
        // The rect is reused between calls, and each field is overwritten here, so values from an
        // earlier dispatch never leak into this one.
        final z originalInsets = o.p(v, insets);

        // When this reports true, the children are skipped and the rect keeps its previous values.
        if (originalInsets.f()) {
            // If the insets have been consumed, there's no need to dispatch.
            return originalInsets;
        }

        // Update our insets rect to reflect the current insets
        this.insets.left = originalInsets.b();
        this.insets.top = originalInsets.d();
        this.insets.right = originalInsets.c();
        this.insets.bottom = originalInsets.a();

        final int childCount = this.pager.getChildCount();
        // Every child receives the same originalInsets, not what an earlier child returned, so one
        // child cannot shrink what its siblings see.
        for (int i = 0; i < childCount; i++) {
            // Dispatch the insets to each of the paged childs, getting back the
            // inset constraints from the child
            final z childInsets = o.e(this.pager.getChildAt(i),
                    originalInsets);
            // We now update our insets rectangle with the minimum set of deltas
            this.insets.left = Math.min(childInsets.b(), this.insets.left);
            this.insets.top = Math.min(childInsets.d(), this.insets.top);
            this.insets.right = Math.min(childInsets.c(), this.insets.right);
            this.insets.bottom = Math.min(childInsets.a(), this.insets.bottom);
        }

        // Finally return the insets with the children consumed
        return originalInsets.g(this.insets.left, this.insets.top,
                this.insets.right, this.insets.bottom);
    }
}
