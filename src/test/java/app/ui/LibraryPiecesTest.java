/*
 * Robolectric tests of small library pieces. They cover the pager insets listener, DoubleCheck's
 * single and non-recursive initialisation, the delegate and instance providers' refusals, and the
 * order in which ChainedClickListener runs its listener and dismisses its dialog.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import app.ui.pager.PagerInsetsListener;
import app.ui.theme.ChainedClickListener;

import di.provider.DelegateProvider;
import di.provider.DoubleCheck;
import di.provider.InstanceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    /**
     * Builds insets with only the system window values set, ready to feed to a listener.
     */
    private static WindowInsetsCompat insets(int left, int top, int right, int bottom) {
        return new WindowInsetsCompat.Builder()
                .setSystemWindowInsets(Insets.of(left, top, right, bottom)).build();
    }

    @Test
    public void pagerInsetsKeepTheLeastThatAnyPageLeaves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        View first = new View(activity);
        View second = new View(activity);
        pager.addView(first);
        pager.addView(second);
        // Each page consumes a different part of the insets. The listener is expected to report,
        // per side, the smallest amount any page leaves.
        ViewCompat.setOnApplyWindowInsetsListener(first, (v, in) -> in.replaceSystemWindowInsets(0, 10, 20, 30));
        ViewCompat.setOnApplyWindowInsetsListener(second, (v, in) -> in.replaceSystemWindowInsets(10, 20, 5, 40));
        WindowInsetsCompat result = new PagerInsetsListener(pager).onApplyWindowInsets(pager, insets(10, 20, 30, 40));
        // Per side: left min(0, 10)=0, top min(10, 20)=10, right min(20, 5)=5, bottom min(30,
        // 40)=30.
        assertEquals(Insets.of(0, 10, 5, 30), result.getSystemWindowInsets());
    }

    @Test
    public void doubleCheckCallsItsFactoryOnce() {
        AtomicInteger calls = new AtomicInteger();
        // The factory returns its call count, so a second factory call would return 2 and fail the
        // second assert.
        DoubleCheck<Integer> check = new DoubleCheck<>(calls::incrementAndGet);
        assertEquals(Integer.valueOf(1), check.get());
        assertEquals(Integer.valueOf(1), check.get());
        assertEquals(1, calls.get());
    }

    @Test
    public void doubleCheckRefusesARecursiveCallWithAnotherResult() {
        List<DoubleCheck<Object>> self = new ArrayList<>();
        AtomicInteger calls = new AtomicInteger();
        // The list lets the factory reach its own DoubleCheck. On the first call, calls becomes 1
        // and get is called again. The inner call makes calls 2 and returns a new Object, then the
        // outer call returns a different one, which DoubleCheck must reject.
        self.add(new DoubleCheck<>(() -> {
            if (calls.incrementAndGet() == 1) self.get(0).get();
            return new Object();
        }));
        assertThrows(IllegalStateException.class, () -> self.get(0).get());
    }

    @Test
    public void providersRefuseWhatTheyCannotGive() {
        // An unset delegate must refuse get rather than return null. Once set, get hands back the
        // very instance given to InstanceFactory.
        DelegateProvider<String> delegate = new DelegateProvider<>();
        assertThrows(IllegalStateException.class, delegate::get);
        delegate.delegate = InstanceFactory.create("value");
        assertSame("value", delegate.get());
        assertThrows(NullPointerException.class, () -> InstanceFactory.create(null));
    }

    @Test
    public void chainedClickRunsTheListenerThenDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        dialog.show();
        List<Boolean> showingWhenRun = new ArrayList<>();
        // The listener records whether the dialog is still showing when it runs. A single true
        // proves it ran before the dismiss, and the next assert proves the dismiss happened.
        new ChainedClickListener(v -> showingWhenRun.add(dialog.isShowing()), dialog).onClick(null);
        assertEquals(List.of(true), showingWhenRun);
        assertFalse(dialog.isShowing());
    }
}
