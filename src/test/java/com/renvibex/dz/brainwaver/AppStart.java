/*
 * Renders the launch state for inspection. MainActivity is built from the package's launcher
 * intent and run through setup, and the main looper is drained. The test then names the fragment
 * in the container and draws the whole window to activity.png. If the latest dialog is still open,
 * the ids of its views are printed and it is drawn to dialog.png as well. NATIVE graphics mode is
 * what lets draw put real pixels into the bitmaps.
 */
package com.renvibex.dz.brainwaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start on the Robolectric phone (not part of the test run): MainActivity from the
 * launcher intent. Prints the screen in R.id.container and the open dialog, and writes pictures of
 * both to target/screens/. Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs queued main-thread tasks so anything the activity posted during setup has happened
        // before the screen and dialogs are read.
        shadowOf(Looper.getMainLooper()).idle();

        File screens = new File("target/screens");
        screens.mkdirs();
        // findFragmentById returns null when nothing was placed in the container, which is printed
        // as "none".
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.container);
        System.out.println("Screen: " + (shown == null ? "none" : shown.getClass().getSimpleName()));
        write(activity.getWindow().getDecorView(), new File(screens, "activity.png"));

        // getLatestDialog can return a dialog that was already dismissed, so isShowing is checked
        // before it is reported.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View content = dialog.getWindow().getDecorView();
            System.out.println("Dialog: open, with views " + idNames(content, new ArrayList<String>()));
            write(content, new File(screens, "dialog.png"));
        } else {
            System.out.println("Dialog: none");
        }
        System.out.println("Pictures: " + screens.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and appends the entry names of ids from the app's own package,
     * returning the same list it was given. Views without a positive id are skipped, as are ids
     * from other packages such as the framework.
     */
    private static List<String> idNames(View view, List<String> names) {
        if (view.getId() > 0) {
            try {
                if (view.getResources().getResourcePackageName(view.getId()).equals(view.getContext().getPackageName())) {
                    names.add(view.getResources().getResourceEntryName(view.getId()));
                }
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                idNames(((ViewGroup) view).getChildAt(i), names);
            }
        }
        return names;
    }

    /**
     * A view that has never been laid out has zero size, and createBitmap rejects zero dimensions.
     * Such a view is first measured at most the display size and laid out at that measured size.
     * The quality 100 passed to compress has no effect for PNG, which is lossless.
     */
    private static void write(View view, File file) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int width = view.getResources().getDisplayMetrics().widthPixels;
            int height = view.getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
