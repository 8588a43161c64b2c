/*
 * Checks the playlist panel and the floating popup. The panel must list every video, scroll to the
 * current one and play a tapped row through the shared player. The popup is found through
 * Robolectric's window manager shadow. It must take over the same player, its buttons must reopen
 * the screen or close and pause, and without overlay permission the screen must ask for it and
 * stay open.
 */
package com.evbevia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.hd.sx.videoplayer.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The playlist panel and the popup player. */
public class PlaylistPopupTest extends ScreenTest {

    @Test
    public void playlistPanelListsTheVideosScrolledToTheCurrentOneAndCloses() {
        // The ten rows alternate FIRST and SECOND, so even indices read First and odd ones read
        // Second.
        Object[][] videos = new Object[10][];
        for (int i = 0; i < videos.length; i++)
            videos[i] = i % 2 == 0 ? FIRST : SECOND;
        start(videos);
        // Nine skips end on the last item, index 9.
        for (int i = 0; i < 9; i++)
            click(R.id.btn_skip_next);
        shadowOf(screen).clickMenuItem(R.id.action_menu);
        play(1000);
        assertEquals(View.VISIBLE, view(R.id.expandable_recyclerView_layout).getVisibility());
        RecyclerView list = view(R.id.recyclerView_playlist);
        assertEquals(10, list.getAdapter().getItemCount());
        // The panel scrolls so the current item, 9, is the last fully visible row; being odd, it
        // reads Second.
        assertEquals(9, ((LinearLayoutManager) list.getLayoutManager()).findLastCompletelyVisibleItemPosition());
        assertEquals("Second", ((TextView) list.getLayoutManager().findViewByPosition(9)).getText().toString());
        click(R.id.btn_CloseList);
        play(1000);
        assertEquals(View.GONE, view(R.id.expandable_recyclerView_layout).getVisibility());
    }

    @Test
    public void tapOnARowPlaysThatVideo() {
        start(FIRST, SECOND);
        shadowOf(screen).clickMenuItem(R.id.action_menu);
        play(1000);
        RecyclerView list = view(R.id.recyclerView_playlist);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Seeking to another item is asynchronous, so the test waits until the player is ready on
        // window 1.
        waitUntil(() -> player.getCurrentWindowIndex() == 1 && player.getPlaybackState() == Player.STATE_READY);
        play(600);
        // The action bar title and PlayerManager both follow the media item transition.
        assertEquals("Second", screen.getSupportActionBar().getTitle());
        assertEquals(1, PlayerManager.getInstance().getCurrentIndex());
        assertTrue(player.getPlayWhenReady());
    }

    /**
     * Searches every window the shadow window manager holds for one containing the popup's
     * PlayerView; null means no popup is showing.
     */
    private View popup() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View window : windowManager.getViews())
            if (window.findViewById(R.id.popup_player_view) != null)
                return window;
        return null;
    }

    @Test
    public void popupPlaysOnOverOtherAppsAndItsControlsReturnOrClose() {
        start(FIRST);
        ShadowSettings.setCanDrawOverlays(true);
        click(R.id.btn_popup);
        // Opening the popup finishes the screen.
        assertTrue(screen.isFinishing());
        // Stopping the screen leaves the popup's player playing.
        controller.pause().stop();
        assertTrue(player.getPlayWhenReady());
        // The popup shows the very player PlayerManager holds, not a new one.
        assertSame(player, ((PlayerView) popup().findViewById(R.id.popup_player_view)).getPlayer());

        popup().findViewById(R.id.btn_popup_full).performClick();
        assertEquals(null, popup());
        // The popup's context is the application, so the restart is recorded on the application,
        // not the screen.
        Intent reopen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), reopen.getComponent().getClassName());

        // Reopens the popup directly, with play true, to exercise its close button.
        PlayerManager.getInstance().popupController.showPopup(PlayVideoActivity.class, true);
        popup().findViewById(R.id.btn_popup_close).performClick();
        assertEquals(null, popup());
        // Closing pauses playback as well as removing the window.
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void popupWithoutOverlayPermissionAsksForItAndStays() {
        start(FIRST);
        ShadowSettings.setCanDrawOverlays(false);
        click(R.id.btn_popup);
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        // The settings request names the app's package, so it opens that app's own overlay switch.
        assertEquals("package:com.hd.sx.videoplayer", request.getDataString());
        // A cancelled result leaves the screen open, starts nothing more and adds no window.
        shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertEquals(null, popup());
    }
}
