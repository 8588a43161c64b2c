/*
 * Robolectric tests of the player screen's launch and its controls: each test calls start with
 * some video rows, then drives buttons, menu items or the activity lifecycle and checks the
 * ExoPlayer instance, the action bar title and the PlayerManager singleton's index and current
 * video. The inherited screen, player and controller are read only after start has run, and start
 * with no rows leaves player null.
 */
package com.evbevia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.android.exoplayer2.Player;
import com.hd.sx.videoplayer.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start, and the player jobs that run through PlayerManager. */
public class StartTest extends ScreenTest {

    @Test
    public void launcherOpensTheScreenPlayingTheFirstVideo() {
        start(FIRST, SECOND);
        play(600);
        // The title comes from the first row while the queue already holds both videos, so
        // playback begins at index 0 with the second one queued behind it.
        assertEquals("First", screen.getSupportActionBar().getTitle());
        assertTrue(player.isPlaying());
        assertEquals(2, player.getMediaItemCount());
        // Pressing the action bar's up item must finish the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noVideosOrNoPermissionOpenTheScreenWithoutAPlayer() {
        // With no rows the screen still opens, but no player exists and PlayerManager reports -1
        // as its current index.
        start();
        assertNull(player);
        assertEquals(-1, PlayerManager.getInstance().getCurrentIndex());

        // A video exists but READ_MEDIA_VIDEO is denied: the launcher stays open until the denied
        // result is delivered, then finishes without a player being made.
        MediaStore.rows = new Object[][]{FIRST};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(launcher.isFinishing());
        launcher.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_MEDIA_VIDEO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(launcher.isFinishing());
        assertNull(PlayerManager.getInstance().getPlayer());
    }

    @Test
    public void skipMovesBetweenTheVideosAndStopsAtTheEnds() {
        start(FIRST, SECOND);
        // Previous at the first video changes nothing; the index stays at 0.
        click(R.id.btn_skip_pre);
        assertEquals(0, PlayerManager.getInstance().getCurrentIndex());
        click(R.id.btn_skip_next);
        // Moving to the next item is not done at once, so the test waits for window 1 to reach
        // STATE_READY before reading the titles.
        waitUntil(() -> player.getCurrentWindowIndex() == 1 && player.getPlaybackState() == Player.STATE_READY);
        play(600);
        assertEquals("Second", screen.getSupportActionBar().getTitle());
        assertEquals("Second", PlayerManager.getInstance().currentVideo.getTitle());
        // Next at the last video keeps index 1 instead of wrapping round to the first.
        click(R.id.btn_skip_next);
        assertEquals(1, PlayerManager.getInstance().getCurrentIndex());
        click(R.id.btn_skip_pre);
        waitUntil(() -> player.getCurrentWindowIndex() == 0 && player.getPlaybackState() == Player.STATE_READY);
        play(600);
        assertEquals("First", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void tenSecondButtonsSeekWithinTheVideo() {
        start(FIRST);
        // Each button moves 10000 ms: 12000 goes to 22000, a second forward press is expected to
        // leave 22000 unchanged, back returns to 12000, and back from 4000 stops at 0 instead of
        // reaching -6000.
        player.seekTo(12000);
        click(R.id.btn_skip_next_10s);
        assertEquals(22000, player.getCurrentPosition());
        click(R.id.btn_skip_next_10s);
        assertEquals(22000, player.getCurrentPosition());
        click(R.id.btn_skip_pre_10s);
        assertEquals(12000, player.getCurrentPosition());
        player.seekTo(4000);
        click(R.id.btn_skip_pre_10s);
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void repeatButtonCyclesShuffleRepeatAllRepeatOneOff() {
        start(FIRST, SECOND);
        MaterialIconView button = view(R.id.btn_repeatMode);
        assertEquals("repeat off", button.getContentDescription());
        // From off, each press steps to shuffle, then repeat all (mode 2), then repeat one (1),
        // then off (0); shuffle is on only in the first step, and the icon word follows each mode.
        String[] icons = {"shuffle", "repeat", "repeat once", "repeat off"};
        int[] modes = {0, 2, 1, 0};
        for (int i = 0; i < 4; i++) {
            button.performClick();
            assertEquals(icons[i], button.getContentDescription());
            assertEquals(i == 0, player.getShuffleModeEnabled());
            assertEquals(modes[i], player.getRepeatMode());
        }
    }

    @Test
    public void backgroundAudioKeepsPlayingWhenTheScreenStopsOnlyWhileOn() {
        start(FIRST);
        // With background audio on, pausing and stopping the activity leaves playWhenReady true;
        // after a restart the button is pressed again to turn it off, and the same stop then
        // clears playWhenReady.
        click(R.id.btn_bgAudio);
        controller.pause().stop();
        assertTrue(player.getPlayWhenReady());
        controller.restart().resume();
        click(R.id.btn_bgAudio);
        controller.pause().stop();
        assertFalse(player.getPlayWhenReady());
    }
}
