/*
 * start registers a fake MediaStore provider that serves the test's rows and runs MainActivity
 * with the permission granted. It then builds the PlayVideoActivity the launcher started, so every
 * test goes through the real launch path. The player runs on its own looper, so checks rely on
 * play, which advances virtual time, and on waitUntil, which spins both loopers until a condition
 * holds.
 */
package com.evbevia.videoplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app from its launcher over a MediaStore of the test's own videos, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * Rows follow MainActivity's COLUMNS order: title, absolute file path, duration in ms, date
     * added in seconds, size in bytes, width, height.
     */
    static final Object[] FIRST = video("First", "first.mp4", 30000), SECOND = video("Second", "second.mp4", 20000);

    ActivityController<PlayVideoActivity> controller;
    PlayVideoActivity screen;
    /**
     * Every start refreshes these, so a second start within one test points them at the new screen
     * and player.
     */
    SimpleExoPlayer player;

    /** The device's MediaStore, holding the rows that the test gives. */
    public static class MediaStore extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; start sets the rows before
         * building it.
         */
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Column names come from the caller's projection, and URI, selection and sort are
            // ignored. Rows therefore come back in the order given, and each must match the
            // projection's length.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows)
                cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static Object[] video(String title, String file, long durationMs) {
        // All videos share the date, the size and the 32 x 16 resolution; only title, file and
        // duration vary.
        return new Object[]{title, new File("src/test/resources/" + file).getAbsolutePath(), durationMs, 1700000000L, 2351L, 32, 16};
    }

    /** Starts the launcher with these videos and the permission granted, then the screen it opens. */
    PlayVideoActivity start(Object[]... videos) {
        // Granted before the launcher runs, so onCreate takes the already-granted path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        MediaStore.rows = videos;
        // Registering under the media authority routes MainActivity's MediaStore query to this
        // provider.
        Robolectric.buildContentProvider(MediaStore.class).create("media");
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher must finish at once, having started the player screen.
        assertTrue(launcher.isFinishing());
        controller = Robolectric.buildActivity(PlayVideoActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        screen = controller.get();
        player = PlayerManager.getInstance().getPlayer();
        // No videos means no player, so there is nothing to wait for.
        if (player != null)
            waitUntil(() -> player.getPlaybackState() == Player.STATE_READY);
        return screen;
    }

    <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
    }

    /** Runs the main looper and the player's own until the condition holds. */
    void waitUntil(BooleanSupplier condition) {
        for (int turn = 0; !condition.getAsBoolean(); turn++) {
            // 500 turns of 10 ms bound the wait to about five seconds of looper time.
            assertTrue("timed out", turn < 500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The playback looper is separate from the main one. Its pending messages run here,
            // and whatever it posts back runs in the next main idle.
            shadowOf(player.getPlaybackLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Lets a little real time pass between turns.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for this long, the player's clock with it. */
    void play(long millis) {
        // Time advances in 100 ms steps that round up, so play(250) advances 300 ms.
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shadowOf(player.getPlaybackLooper()).idle();
        }
        // Runs whatever is still due after the last step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
