/*
 * Process-wide singleton holding the one ExoPlayer, the list it was built from and the video now
 * playing. The player screen, the playlist adapter and the popup read and change it. setPlaylist
 * must run before any playback call and replaces any earlier player. Media items are added in list
 * order, so a player window index is also an index into playlist.
 */
package com.evbevia.videoplayer;

import android.content.Context;
import android.net.Uri;

import com.evbevia.videoplayer.kxUtil.AppPrefs;
import com.evbevia.videoplayer.model.VideoItem;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Holds the one player and its playlist, shared by the player screen, the playlist and the popup. */
public class PlayerManager {

    private static PlayerManager instance;

    public List<VideoItem> playlist = new ArrayList<>();
    public VideoItem currentVideo;
    /**
     * True while the user drags the time bar; the tests see it set during a drag and cleared on
     * release.
     */
    public boolean scrubbing = false;
    public PopupController popupController;
    /**
     * The activity that the popup's full-screen button reopens; it starts as the player screen.
     */
    public Class<?> popupSource = PlayVideoActivity.class;
    private SimpleExoPlayer player;

    public static PlayerManager getInstance() {
        if (instance == null)
            instance = new PlayerManager();
        return instance;
    }

    /** Makes the player for these videos and plays the first; with no videos there is no player. */
    public void setPlaylist(Context context, List<VideoItem> videos) {
        // The old player is released before its reference is dropped. Every field is then reset,
        // so an empty list leaves both currentVideo and the player null.
        if (player != null)
            player.release();
        player = null;
        playlist = videos;
        currentVideo = null;
        // Uses the application context, which outlives the launcher activity that passes it in;
        // the controller is made even when there are no videos.
        popupController = new PopupController(context.getApplicationContext());
        if (videos.isEmpty())
            return;
        currentVideo = videos.get(0);
        player = new SimpleExoPlayer.Builder(context.getApplicationContext()).build();
        for (VideoItem video : videos)
            player.addMediaItem(MediaItem.fromUri(Uri.fromFile(new File(video.getPath()))));
        // Fires on every item change, automatic or by seek, and maps the new window index straight
        // to the matching VideoItem.
        player.addListener(new Player.Listener() {
            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                currentVideo = playlist.get(player.getCurrentWindowIndex());
            }
        });
        // The saved preference chooses a local wake lock, which keeps the CPU running for audio
        // while the screen is off.
        player.setWakeMode(AppPrefs.getInstance(context).isBackgroundAudioEnabled() ? C.WAKE_MODE_LOCAL : C.WAKE_MODE_NONE);
        player.prepare();
        player.play();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public int getCurrentIndex() {
        // -1 means there is no player, as after an empty playlist.
        return player == null ? -1 : player.getCurrentWindowIndex();
    }

    public void skipToNext() {
        // With the default repeat mode, hasNext is false at the last item and nothing happens.
        if (player.hasNext())
            player.next();
    }

    public void skipToPrevious() {
        if (player.hasPrevious())
            player.previous();
    }

    public void togglePlayPause() {
        // Flips playWhenReady rather than calling play or pause, so the toggle also works while
        // the player is still buffering.
        player.setPlayWhenReady(!player.getPlayWhenReady());
    }

    /**
     * Only the wake mode changes here; setPlaylist reads the stored preference when a player is
     * built.
     */
    public void enableBackgroundAudio() {
        player.setWakeMode(C.WAKE_MODE_LOCAL);
    }

    public void disableBackgroundAudio() {
        player.setWakeMode(C.WAKE_MODE_NONE);
    }
}
