/*
 * Checks the options menu and the saved settings. The info dialog must show the details readVideos
 * formatted, and share must offer the file to a chooser as a readable content URI. Orientation and
 * background audio chosen in one session must be applied by the next start.
 */
package com.evbevia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.TextView;

import com.hd.sx.videoplayer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.util.Date;

/** The menu's info and share, and the settings that a new start brings back. */
public class MenuTest extends ScreenTest {

    @Test
    public void infoShowsTheCurrentVideosDetails() {
        start(FIRST);
        shadowOf(screen).clickMenuItem(R.id.action_info);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int[] ids = {R.id.txtVideoTitle, R.id.txtLocation_value, R.id.txtFormat_value, R.id.txtDuration_value,
                R.id.txtDateAdded_value, R.id.txtFileSize_value, R.id.txResolution_value};
        // Each value follows from the FIRST row: 30000 ms as 00:30, 1700000000 s times 1000 as the
        // date, 2351 bytes as 2.35 kB, and the .mp4 extension as MP4.
        String[] values = {"First", (String) FIRST[1], "MP4", "00:30",
                DateFormat.getDateInstance().format(new Date(1700000000000L)), "2.35 kB", "32 x 16"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(values[i], ((TextView) dialog.findViewById(ids[i])).getText().toString());
    }

    @Test
    public void shareOffersTheVideoFileToTheChooser() {
        start(FIRST);
        shadowOf(screen).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // FileProvider built the content URI, and its path still ends with the file name.
        assertTrue(uri.getPath().endsWith("first.mp4"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void orientationAndBackgroundAudioComeBackOnTheNextStart() {
        start(FIRST);
        click(R.id.btn_btnRotation);
        click(R.id.btn_bgAudio);
        // Starting again rebuilds the launcher, the player and the screen, which read both
        // settings back from AppPrefs.
        start(FIRST);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, screen.getRequestedOrientation());
        // With background audio on, pausing and stopping the screen leaves the player set to play.
        controller.pause().stop();
        assertTrue(player.getPlayWhenReady());
    }
}
