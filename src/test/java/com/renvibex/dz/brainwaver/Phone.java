/*
 * Static helpers that launch MainActivity, drive the main looper and act on views for the
 * Robolectric tests. launch runs the activity through setup to the resumed state and then idles
 * the looper, so dialogs and fragment transactions posted during start-up have run before a test
 * looks; click idles after each click for the same reason. The other helpers find the fragment in
 * the container, set and read TextView text, register raw sounds with ShadowMediaPlayer and read
 * private fields by reflection.
 */
package com.renvibex.dz.brainwaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/** Test helper: the user's and the clock's side of the Robolectric phone. */
final class Phone {
    private Phone() {
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static MainActivity launch() {
        // The package's launch intent, which carries no generator extra.
        return launch(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    static Fragment screen(MainActivity activity) {
        // Looked up through the platform FragmentManager, not the support one; null while the
        // container holds no fragment.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(Duration duration) {
        // Runs main-looper tasks that fall due within the span and moves the clock forward by it,
        // as animations need.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static Uri rawUri(int resId) {
        return Uri.parse("android.resource://" + context().getPackageName() + "/" + resId);
    }

    /** Lets MediaPlayer open the given raw sound, as the phone's media framework would. */
    static DataSource playable(int resId) {
        DataSource source = DataSource.toDataSource(context(), rawUri(resId));
        // Registers a 3000 ms duration with no preparation delay for this source.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
        return source;
    }

    static Object field(Object owner, String name) {
        try {
            // A Class argument means a static field, read with a null owner; otherwise the field
            // must be declared on the object's own runtime class, since getDeclaredField does not
            // search superclasses.
            Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            // Reflection failures turn into test failures, not checked exceptions.
            throw new AssertionError(e);
        }
    }
}
