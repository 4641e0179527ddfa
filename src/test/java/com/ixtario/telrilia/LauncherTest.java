/*
 * Resolves the launcher activity from the manifest through the package manager and starts it with
 * Bluetooth on. It then walks the window's view tree into text and asserts that the searching
 * screen appears.
 */
package com.ixtario.telrilia;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the manifest's launcher activity, as the phone would, and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @After
    public void destroyActivities() {
        TestSupport.destroyAll();
    }

    /**
     * Appends one line per visible view, walking depth-first. Text views with non-empty text give
     * their class name and text, and other leaf views with an id give their resource entry name. A
     * hidden view returns early, so its whole subtree is skipped.
     */
    private static void describe(View view, StringBuilder screen) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
        } else if (view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            screen.append(view.getResources().getResourceEntryName(view.getId())).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), screen);
        }
    }

    @Test
    public void launcherStartsAndShowsTheSearchingScreen() throws Exception {
        TestSupport.bluetooth(true);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name comes from the resolved activity rather than a fixed class, so the test
        // follows whatever the manifest marks as launcher.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
        Activity activity = TestSupport.build(Class.forName(name).asSubclass(Activity.class), main).setup().get();
        StringBuilder screen = new StringBuilder();
        describe(activity.getWindow().getDecorView(), screen);
        System.out.println("--- " + name + " ---\n" + screen);
        assertTrue(screen.toString().contains("searchingOnImage"));
    }
}
