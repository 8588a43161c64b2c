/*
 * Drives the player screen's controls through real views and checks what the user would see.
 * Covered are the time bar's scrub and preview, the round button's icon, rotation layouts, the
 * resize and rotate cycles, the lock, the brightness and volume sliders, auto-hide and the
 * expandable panel. Every test starts with the 30-second FIRST video. play and waitUntil advance
 * the loopers so that animations and playback actually progress.
 */
package com.evbevia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hd.sx.videoplayer.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The player screen's own controls. */
public class ControlsTest extends ScreenTest {

    /**
     * Sends one touch at the given fraction of the view's width, halfway down its height, with the
     * down time and event time at the same instant.
     */
    private void touch(View view, int action, float fraction) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() * fraction, view.getHeight() / 2f, 0));
    }

    @Test
    public void scrubShowsAFrameSeeksOnReleaseAndTheBarFollowsPlaybackAgain() {
        start(FIRST);
        // A tap on the container shows the controls, so the time bar can take touches.
        click(R.id.layout_all_control_container);
        play(500);
        PreviewTimeBar bar = view(R.id.previewTimebar);
        // A down at half the bar and a move to three quarters start a scrub, which PlayerManager
        // reports through scrubbing.
        touch(bar, MotionEvent.ACTION_DOWN, 0.5f);
        touch(bar, MotionEvent.ACTION_MOVE, 0.75f);
        assertTrue(PlayerManager.getInstance().scrubbing);
        // The preview frame loads asynchronously, so the test waits for the ImageView to receive
        // it.
        waitUntil(() -> ((ImageView) view(R.id.preImageView)).getDrawable() != null);
        assertEquals(View.VISIBLE, view(R.id.previewFrameLayout).getVisibility());
        touch(bar, MotionEvent.ACTION_UP, 0.75f);
        long released = bar.getProgress();
        // Three quarters of a 30000 ms bar lies well past 15000 ms, even allowing for the bar's
        // padding.
        assertTrue(released > 15000);
        assertFalse(PlayerManager.getInstance().scrubbing);
        // The seek happens only on release, and to the bar's exact position.
        assertEquals(released, player.getCurrentPosition());
        play(1000);
        assertTrue(bar.getProgress() > released);
        // After a second of play the bar tracks the player again, to within 600 ms.
        assertEquals(player.getCurrentPosition(), bar.getProgress(), 600);
    }

    @Test
    public void roundButtonShowsPauseWhilePlayingAndPlayWhilePaused() {
        start(FIRST);
        play(600);
        FloatingActionButton button = view(R.id.btnPlayPause);
        // 10000 is PlayPauseDrawable's pause level and 0 its play level; each play(600) lets the
        // icon's animation finish.
        assertEquals(10000, button.getDrawable().getLevel());
        button.performClick();
        play(600);
        assertFalse(player.getPlayWhenReady());
        assertEquals(0, button.getDrawable().getLevel());
        button.performClick();
        play(600);
        assertTrue(player.getPlayWhenReady());
        assertEquals(10000, button.getDrawable().getLevel());
    }

    /**
     * The hdpi qualifier fixes the density, so the margins below are exact pixel values.
     */
    @Test
    @Config(qualifiers = "hdpi")
    public void orientationChangeMovesTheMarginsAndTheTenSecondButtons() {
        start(FIRST);
        // The same LayoutParams object is checked after the change, so the screen must update it
        // in place.
        ViewGroup.MarginLayoutParams toolbar = (ViewGroup.MarginLayoutParams) view(R.id.toolbar).getLayoutParams();
        assertEquals(15, toolbar.getMarginEnd());
        assertEquals(View.GONE, view(R.id.layout_skip_pre_10s).getVisibility());
        // Adds the land qualifier and replays the configuration change on the existing activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(75, toolbar.getMarginEnd());
        assertEquals(View.VISIBLE, view(R.id.layout_skip_pre_10s).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout_skip_next_10s).getVisibility());
    }

    @Test
    public void resizeButtonCyclesTheFiveModes() {
        start(FIRST);
        PlayerView playerView = view(R.id.player_view);
        // Five presses step through modes 1 to 4 and then wrap back to 0.
        for (int mode : new int[]{1, 2, 3, 4, 0}) {
            click(R.id.btnResize);
            assertEquals(mode, playerView.getResizeMode());
        }
    }

    @Test
    public void lockPinsTheScreenUntilUnlocked() {
        start(FIRST);
        PlayerControlView controls = view(R.id.player_control_view);
        View unlock = view(R.id.btnEnableAllControl);
        click(R.id.btnLock);
        // Locking hides the controls, shows the unlock button and pins portrait.
        assertFalse(controls.isVisible());
        assertEquals(View.VISIBLE, unlock.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, screen.getRequestedOrientation());
        // After 3600 ms untouched, the unlock button hides too. A tap on the container brings back
        // only that button, not the controls.
        play(3600);
        assertEquals(View.GONE, unlock.getVisibility());
        click(R.id.layout_all_control_container);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        assertFalse(controls.isVisible());
        unlock.performClick();
        assertEquals(View.GONE, unlock.getVisibility());
        assertTrue(controls.isVisible());
        // Unlocking returns to sensor-driven orientation, which is AppPrefs' default.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, screen.getRequestedOrientation());
    }

    @Test
    public void rotateButtonCyclesPortraitLandscapeAuto() {
        start(FIRST);
        View button = view(R.id.btn_btnRotation);
        // The content description names the icon, so it tracks the mode; the screen starts in
        // automatic rotation.
        assertEquals("screen rotation", button.getContentDescription());
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR};
        String[] icons = {"phone rotate portrait", "phone rotate landscape", "screen rotation"};
        // Three presses cycle through portrait, landscape and back to automatic.
        for (int i = 0; i < 3; i++) {
            button.performClick();
            assertEquals(orientations[i], screen.getRequestedOrientation());
            assertEquals(icons[i], button.getContentDescription());
        }
    }

    @Test
    public void brightnessSliderSetsTheWindowsBrightnessNeverBelowFivePercent() {
        start(FIRST);
        // Choosing volume first and then brightness shows that opening one region hides the other.
        click(R.id.btnVolumes);
        click(R.id.btnBrightness);
        assertEquals(View.VISIBLE, view(R.id.region_brightness).getVisibility());
        assertEquals(View.GONE, view(R.id.region_volume).getVisibility());
        SeekBar slider = view(R.id.seekBar_brightness);
        // The listener is called directly with fromUser true. Progress 70 gives brightness 0.7,
        // while 2 is raised to the 0.05 floor.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 70, true);
        assertEquals(0.7f, screen.getWindow().getAttributes().screenBrightness, 1e-6);
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 2, true);
        assertEquals(0.05f, screen.getWindow().getAttributes().screenBrightness, 1e-6);
    }

    @Test
    public void volumeSliderSetsTheMusicStream() {
        start(FIRST);
        click(R.id.btnBrightness);
        click(R.id.btnVolumes);
        assertEquals(View.VISIBLE, view(R.id.region_volume).getVisibility());
        assertEquals(View.GONE, view(R.id.region_brightness).getVisibility());
        SeekBar slider = view(R.id.seekBar_volume);
        // Progress maps to the music stream's volume one to one, so 5 gives 5.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 5, true);
        assertEquals(5, screen.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void controlsHideAfterThreeSecondsAndATapShowsThem() {
        start(FIRST);
        PlayerControlView controls = view(R.id.player_control_view);
        click(R.id.layout_all_control_container);
        // At 2 s into the 3 s timeout the controls still show.
        sleepAndPlay(2000);
        assertTrue(controls.isVisible());
        assertEquals(View.VISIBLE, view(R.id.toolbar).getVisibility());
        // 3.5 s in all passes the timeout, so the controls and toolbar are gone and the decor view
        // carries the screen's system UI flags for hidden controls.
        sleepAndPlay(1500);
        assertFalse(controls.isVisible());
        assertEquals(View.GONE, view(R.id.toolbar).getVisibility());
        assertEquals(3846, screen.getWindow().getDecorView().getSystemUiVisibility());
        click(R.id.layout_all_control_container);
        assertTrue(controls.isVisible());
    }

    /** The screen's hide timer reads the wall clock, so this much real time passes too. */
    private void sleepAndPlay(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Looper time on top of the sleep lets callbacks posted by the timer run.
        play(600);
    }

    @Test
    public void expandButtonOpensAndShutsTheExtraControlsTurningItsArrow() {
        start(FIRST);
        View arrow = view(R.id.btn_btnExpandControl);
        arrow.performClick();
        // A second of looper time lets the panel's expand or collapse and the arrow's rotation
        // finish.
        play(1000);
        assertEquals(View.VISIBLE, view(R.id.expandable_layout).getVisibility());
        assertEquals(180f, arrow.getRotation(), 0.01);
        arrow.performClick();
        play(1000);
        assertEquals(View.GONE, view(R.id.expandable_layout).getVisibility());
        assertEquals(0f, arrow.getRotation(), 0.01);
    }
}
