/*
 * Runs the full-screen playback screen for a player owned by the shared PlayerManager singleton,
 * which also holds the playlist, the current video and a scrubbing flag. onCreate sets up the
 * toolbar and resize mode, then initViews binds the player views and initControls wires every
 * button, slider and the preview time bar. A Runnable posted on allControlContainer every 500 ms
 * does two jobs: it hides the controls after 3 seconds without a resetHideTimer call, and it syncs
 * the play icon, title, time bar and playlist scroll with the player; onPause removes it and
 * onResume posts it again. A locked flag replaces the whole control set with a single unlock
 * button. Orientation and background audio choices are saved through AppPrefs. The popup button
 * hands playback to a popup and finishes the screen once overlay permission is held.
 */
package com.evbevia.videoplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBar;
import com.github.rubensousa.previewseekbar.PreviewBar;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hd.sx.videoplayer.R;
import com.evbevia.videoplayer.adapter.PlaylistAdapter;
import com.evbevia.videoplayer.customizeUI.PlayPauseDrawable;
import com.evbevia.videoplayer.customizeUI.WrapContentLinearLayoutManager;
import com.evbevia.videoplayer.kxUtil.AppPrefs;
import com.evbevia.videoplayer.kxUtil.FileUtils;
import com.evbevia.videoplayer.model.VideoItem;

import net.cachapa.expandablelayout.ExpandableLayout;
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Implements the preview bar's scrub callbacks with empty bodies; the scrub work happens in the
 * TimeBar listener added in initControls.
 */
public class PlayVideoActivity extends AppCompatActivity implements PreviewBar.OnScrubListener {

    /**
     * Reads the default display's size into a new Point; onCreate stores the result in screenSize.
     */
    private Point getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * resizeMode is the AspectRatioFrameLayout mode applied to playerView. onCreate sets both
     * fields before initViews reads resizeMode, and toggleResizeMode cycles it.
     */
    int defaultResizeMode, resizeMode;

    // Stable fullscreen layout with system bars shown
    private void showSystemUi() {
        // The layout flags lay content out as if the bars were hidden, so the video keeps its
        // place when the bars come and go, while the bars themselves stay visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void onScrubStart(PreviewBar timeBar) {

    }

    @Override
    public void onScrubMove(PreviewBar timeBar, int position, boolean fromUser) {

    }

    @Override
    public void onScrubStop(PreviewBar timeBar) {

    }



    // Immersive fullscreen: hides status and navigation bars
    private void hideSystemUi() {
        // With plain SYSTEM_UI_FLAG_IMMERSIVE, a swipe from an edge brings the bars back and
        // clears the hide flags. onVisibilityChanged calls this method each time the controller
        // hides, which hides the bars again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    Toolbar toolbar;
    MaterialIconView btnCloseList;
    MaterialIconView btnSkipPre10s;
    MaterialIconView btnSkipNext10s;
    MaterialIconView btnSkipNext;
    MaterialIconView btnSkipPre;
    MaterialIconView btnLock;
    FloatingActionButton btnPlayPause;
    MaterialIconView btnResize;
    MaterialIconView btnEnableAllControl;
    GestureFrameLayout frameItemLayout;
    MaterialIconView btnBgAudio;
    MaterialIconView btnRotation;
    MaterialIconView btnVolumes;
    MaterialIconView btnBrightness;
    RelativeLayout regionVolume;
    RelativeLayout regionBrightness;
    SeekBar volumeSeekBar;
    SeekBar brightnessSeekBar;
    RecyclerView playlistView;
    RelativeLayout layoutTitleTop;
    RelativeLayout layoutBtnBot;
    RelativeLayout layoutSkipNext10s;
    RelativeLayout layoutSkipPre10s;
    MaterialIconView btnRepeatMode;
    MaterialIconView btnExpandControl;
    MaterialIconView btnPopup;
    /**
     * Preview views show a decoded frame above the time bar while the user drags it.
     */
    FrameLayout previewFrameLayout;
    ImageView previewImageView;
    PreviewTimeBar previewTimeBar;
    PlaylistAdapter playlistAdapter;
    /**
     * Starts as a fresh empty VideoItem, so the updater's first reference compare with
     * currentVideo differs. Because the compare uses != rather than equals, only a different
     * object counts as a new item.
     */
    private VideoItem lastItem = new VideoItem();
    private ExpandableLayout playlistLayout;
    Runnable updater;
    Point screenSize;
    private ExpandableLayout expandableLayout;

    /**
     * The sentinel makes the first compare with getCurrentIndex differ for any real index, so the
     * current item is scrolled into view once.
     */
    private int lastPlaylistIndex = -999;
    /**
     * Rebuilt on each preview load to carry the frame time to decode.
     */
    RequestOptions requestOptions;
    /**
     * Follows the panel's expansion fraction: 0 leaves the arrow at 0 degrees, 0.5 gives 90 and
     * full expansion gives 180, so the icon turns while the panel animates. The state argument is
     * not read.
     */
    private void rotateExpandIcon(float expansionFraction, int state) {
        btnExpandControl.setRotation(expansionFraction * 180f);
    }
    /**
     * Shared singleton: this activity reads and drives the player, playlist and flags that
     * PlayerManager holds.
     */
    PlayerManager playerManager = PlayerManager.getInstance();

    /**
     * Preview loader for previewTimeBar, which passes the scrub position in milliseconds. Glide
     * decodes that frame from the current video's file, for example 12500 ms becomes 12,500,000
     * µs.
     */
    private void loadPreview(long currentPosition, long max) {
        // Frame position is given in microseconds
        if (previewImageView!=null)
            requestOptions = new RequestOptions().frame(currentPosition * 1000);
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(playerManager.currentVideo.getPath()).override(Integer.MIN_VALUE, Integer.MIN_VALUE);
        // Each call starts a new Glide request into the same ImageView, which replaces any request
        // still pending for that view.
        requestBuilder.apply(requestOptions).into(previewImageView);

    }




    /**
     * Wired to btnCloseList. It toggles rather than only collapsing the playlist panel.
     */
    private void closePlaylist(View view) {
        if (playlistLayout != null)
            playlistLayout.toggle();
    }

    /**
     * Builds a new dialog from content_video_info on every call. All values are shown as VideoItem
     * returns them, except the format, which FileUtils derives from the path.
     */
    private void showInfo(VideoItem videoItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.content_video_info,null);
        TextView txtVideoTitle = view.findViewById(R.id.txtVideoTitle);
        txtVideoTitle.setText(videoItem.getTitle());

        TextView txtLocation_value = view.findViewById(R.id.txtLocation_value);
        txtLocation_value.setText(videoItem.getPath());

        TextView txtFormat_value = view.findViewById(R.id.txtFormat_value);
        txtFormat_value.setText(FileUtils.getFileFormat(videoItem.getPath()));

        TextView txtDuration_value = view.findViewById(R.id.txtDuration_value);
        txtDuration_value.setText(videoItem.getDuration());

        TextView txtDateAdded_value = view.findViewById(R.id.txtDateAdded_value);
        txtDateAdded_value.setText(videoItem.getDateAdded());

        TextView txtFileSize_value = view.findViewById(R.id.txtFileSize_value);
        txtFileSize_value.setText(videoItem.getFileSize());

        TextView txResolution_value = view.findViewById(R.id.txResolution_value);
        txResolution_value.setText(videoItem.getResolution());


        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private PlayerView playerView;
    PlayerControlView playerControlView;
    RelativeLayout allControlContainer;
    /**
     * Taps on the control container go through showControls, which shows either the controller or,
     * while locked, only the unlock button.
     */
    private void onContainerClick(View view)
    {
        showControls();
    }


    /**
     * Locking hides the controller, shows the unlock button and pins rotation to the sensor
     * variant of the current orientation, so the screen can still turn 180 degrees but can't
     * switch between portrait and landscape. Nothing happens before both views are bound.
     */
    private void lockScreen(View view)
    {
        if (allControlContainer != null && btnEnableAllControl!=null) {
            locked = true;
            if (playerControlView != null)
                playerControlView.hide();
            btnEnableAllControl.setVisibility(View.VISIBLE);


            // A configuration orientation that is neither portrait nor landscape matches neither
            // branch, so the requested orientation stays as it was.
            int newOrientation = getOrientation();
            if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            // updateRotateIcon also stores the pinned orientation in AppPrefs, and initControls
            // reapplies that value the next time the screen opens.
            updateRotateIcon(getRequestedOrientation());
        }
    }
    /**
     * Maps the slider's 0-100 to this window's brightness, 0.0-1.0; the system setting is left
     * unchanged. Values at or below 5 become 5, so 0 gives 0.05 and the screen never goes fully
     * dark, while 80 gives 0.8.
     */
    private void setBrightness(int value) {
        final int minimumBrightnessAllowed = 5;
        if (value <= minimumBrightnessAllowed)
            value = minimumBrightnessAllowed;
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = value / 100f;
            getWindow().setAttributes(lp);
    }
    private void skipPrevious(View view)
    {
        playerManager.skipToPrevious();
    }

    /**
     * Applies an orientation and records it through updateRotateIcon; initControls calls it with
     * the saved preference.
     */
    private void setOrientation(int orientation)
    {
        setRequestedOrientation(orientation);
        updateRotateIcon(orientation);

    }

    private void skipNext(View view)
    {
        playerManager.skipToNext();
    }

    /**
     * Orientation constants other than the six listed leave the icon unchanged.
     */
    private void updateRotateIcon(int orientation)
    {
        if (btnRotation!=null) {
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    btnRotation.setIcon(MaterialDrawableBuilder.IconValue.PHONE_ROTATE_PORTRAIT);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    btnRotation.setIcon(MaterialDrawableBuilder.IconValue.PHONE_ROTATE_LANDSCAPE);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                    btnRotation.setIcon(MaterialDrawableBuilder.IconValue.SCREEN_ROTATION);
                    break;
            }

        }
        // Runs even when btnRotation is null, and stores whatever value was passed in.
        AppPrefs.getInstance(this).setOrientation(orientation);


    }

    private void seekForward10s(View view)
    {
        // The player reports positions and duration in milliseconds.
        long currentPosition = playerManager.getPlayer().getCurrentPosition();
        // Example: with 55000 as position and 60000 as duration, the target 65000 is not below the
        // limit, so no seek happens at all rather than a jump to the end.
        currentPosition+=10*1000;
        // When the duration is unknown, ExoPlayer reports C.TIME_UNSET, a large negative number,
        // so this test fails and no seek happens.
        if (currentPosition<playerManager.getPlayer().getDuration())
        {
            playerManager.getPlayer().seekTo(currentPosition);
        }
    }

    /**
     * Called from initControls with the starting orientation and from onConfigurationChanged.
     * Orientation values other than portrait and landscape change nothing.
     */
    private void updateLayoutForOrientation(int newOrientation) {
        if (newOrientation == Configuration.ORIENTATION_PORTRAIT){
            if (layoutSkipPre10s!=null)
                layoutSkipPre10s.setVisibility(View.GONE);
            if (layoutSkipNext10s!=null)
                layoutSkipNext10s.setVisibility(View.GONE);
            if (toolbar!=null) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                // The product is cast: density 1.5 gives 15 px, and density 2.75 gives 27 px. In
                // portrait the 10-second skip buttons are hidden.
                mlp.setMarginEnd((int) (getDensity() * 10));
            }
            if (btnExpandControl!=null) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) btnExpandControl.getLayoutParams();
                mlp.setMarginEnd((int) (getDensity() * 10));
            }

        }
        else if (newOrientation == Configuration.ORIENTATION_LANDSCAPE){
            if (toolbar!=null) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                // Landscape uses a wider end margin, 50 times the density, and shows the skip
                // buttons again.
                mlp.setMarginEnd((int) (getDensity() * 50));
            }
            if (btnExpandControl!=null) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) btnExpandControl.getLayoutParams();
                mlp.setMarginEnd((int) (getDensity() * 50));
            }
            if (layoutSkipPre10s!=null)
                layoutSkipPre10s.setVisibility(View.VISIBLE);
            if (layoutSkipNext10s!=null)
                layoutSkipNext10s.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clamps at the start of the video. At 4000 ms the position is replaced by 10000, so the seek
     * lands at 10000 - 10000 = 0; at 25000 ms it seeks to 15000.
     */
    private void seekBack10s(View view)
    {
        long currentPosition = playerManager.getPlayer().getCurrentPosition();
        if (currentPosition-10*1000<0)
            currentPosition = 10*1000;
            playerManager.getPlayer().seekTo(currentPosition-10*1000);
    }

    /**
     * Listener on playerControlView. When the controller goes GONE, the toolbar, system bars and
     * the volume and brightness panels hide with it. When it becomes VISIBLE, the toolbar and bars
     * return and the idle timer restarts, so the next updater tick doesn't hide them at once.
     * INVISIBLE matches neither branch.
     */
    private void onVisibilityChanged(int visibility)
    {
        if (visibility==View.GONE)
        {
            toolbar.setVisibility(View.GONE);
            hideSystemUi();
            if (regionVolume!=null)
                regionVolume.setVisibility(View.GONE);
            if (regionBrightness!=null)
                regionBrightness.setVisibility(View.GONE);
        }
        if (visibility==View.VISIBLE)
        {
            toolbar.setVisibility(View.VISIBLE);
            resetHideTimer();
            showSystemUi();

        }
    }

    /**
     * Steps through ExoPlayer's resize constants in numeric order: FIT 0, FIXED_WIDTH 1,
     * FIXED_HEIGHT 2, FILL 3, ZOOM 4. From ZOOM the increment gives 5, which is past ZOOM, so the
     * mode wraps back to FIT.
     */
    private void toggleResizeMode(View view)
    {
        resetHideTimer();
        resizeMode++;
        if (resizeMode>AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
        playerView.setResizeMode(resizeMode);
    }

    /**
     * Last playWhenReady value seen by the updater; a change triggers an icon and title refresh.
     */
    private boolean wasPlaying = false;
    /**
     * The play button's drawable. Its state is set here on click, and by the updater when
     * playWhenReady changes elsewhere.
     */
    PlayPauseDrawable playPauseDrawable = new PlayPauseDrawable();

    private void togglePlayPause(View view)
    {
        resetHideTimer();
        if (playerManager.getPlayer()!=null) {
            // wasPlaying is set to the opposite of playWhenReady before toggling. If the toggle flips it,
            // the updater finds the two equal and does not redraw the icon for this change.
            wasPlaying = !playerManager.getPlayer().getPlayWhenReady();
            playerManager.togglePlayPause();
            // The icon follows the state read back from the player after the toggle.
            if (playerManager.getPlayer().getPlayWhenReady())
                playPauseDrawable.showPause(true);
            else
                playPauseDrawable.showPlay(true);
        }
    }

    /**
     * While true, showControls and the idle hide act only on btnEnableAllControl, and the
     * controller stays hidden.
     */
    boolean locked = false;
    /**
     * Hides the unlock button, shows the controls and restores full-sensor rotation, undoing the
     * pin set by lockScreen; updateRotateIcon then saves that orientation.
     */
    private void unlockScreen(View view)
    {
            btnEnableAllControl.setVisibility(View.GONE);
            locked = false;
            showControls();

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            updateRotateIcon(getRequestedOrientation());
    }
    /**
     * Expands or collapses the extra controls panel; rotateExpandIcon turns the arrow as the panel
     * animates.
     */
    private void toggleControlsPanel(View view)
    {
        resetHideTimer();
        if (expandableLayout!=null)
            expandableLayout.toggle();
    }
    /**
     * Once overlay permission is held, checkOverlayPermission calls exitActivity, which moves
     * playback to the popup and closes this screen.
     */
    private void requestPopup(View view)
    {
        checkOverlayPermission( this, true);
    }
    /**
     * The volume and brightness panels exclude each other: showing one hides the other, and both
     * hide again with the controller.
     */
    private void showVolumeRegion(View view)
    {
        if (regionVolume!=null)
            regionVolume.setVisibility(View.VISIBLE);
        if (regionBrightness!=null)
            regionBrightness.setVisibility(View.GONE);
        resetHideTimer();
    }
    private void showBrightnessRegion(View view)
    {
        if (regionBrightness!=null) {
            regionBrightness.setVisibility(View.VISIBLE);
        }
        if (regionVolume!=null)
            regionVolume.setVisibility(View.GONE);
        resetHideTimer();
    }
    /**
     * Binds the controller to the shared player even when that player is null. The player view is
     * bound and given resizeMode only when a player exists, so onCreate must set resizeMode first.
     */
    private void initViews() {

        playerControlView = findViewById(R.id.player_control_view);
        // Controller visibility changes drive the toolbar and system bars through
        // onVisibilityChanged.
        playerControlView.addVisibilityListener(this::onVisibilityChanged);
        playerControlView.setOnClickListener(this::onPlayerClick);
        playerControlView.setPlayer(playerManager.getPlayer());

        playerView = findViewById(R.id.player_view);
        playerView.requestFocus();
        if (playerManager.getPlayer()==null)
            return;
        playerView.setPlayer(playerManager.getPlayer());
        playerView.setResizeMode(resizeMode);

    }

    /**
     * Cycles portrait, then landscape, then free rotation, then portrait again. Portrait or sensor
     * portrait goes to sensor landscape, landscape goes to full sensor, and sensor or full sensor
     * goes to sensor portrait. Other values, such as unspecified, match no case and stay, but the
     * icon is still refreshed and the value saved.
     */
    private void rotateScreen(View view)
    {
        int currentOrientation = getRequestedOrientation();
        switch (currentOrientation)
        {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            break;

            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;

            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
            case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;

        }
        updateRotateIcon(getRequestedOrientation());
    }


    /**
     * Binds every control and starts the updater. With no player it returns right after finding
     * btnRepeatMode, so the later views are never bound and the updater is not created; onPause
     * and onResume check allControlContainer for null before using the updater.
     */
    private void initControls()
    {
        btnRepeatMode = findViewById(R.id.btn_repeatMode);
        if (playerManager.getPlayer()==null)
            return;
        updateRepeatIcon();
        btnRepeatMode.setOnClickListener(this::cycleRepeatMode);
        btnBgAudio = findViewById(R.id.btn_bgAudio);
        btnBgAudio.setColor(AppPrefs.getInstance(this).isBackgroundAudioEnabled()?Color.GREEN:Color.WHITE);
        btnBgAudio.setOnClickListener(this::toggleBackgroundAudio);


        btnRotation = findViewById(R.id.btn_btnRotation);
        btnRotation.setOnClickListener(this::rotateScreen);
        // Reapplies the saved orientation preference, which also writes it back.
        setOrientation(AppPrefs.getInstance(this).getOrientation());

        brightnessSeekBar =  findViewById(R.id.seekBar_brightness);
        brightnessSeekBar.setMax(100);
        // The slider starts at the system brightness scaled to 0-100. The window brightness is
        // only overridden once the user moves the slider.
        brightnessSeekBar.setProgress(getSystemBrightness());
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    resetHideTimer();
                    setBrightness(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        volumeSeekBar = findViewById(R.id.seekBar_volume);
        if (getMaxVolume()>=-1) {
            // The slider range is the music stream's own step count, so progress maps to volume
            // levels one to one, for example 0-15 on a device with 15 steps.
            volumeSeekBar.setMax(getMaxVolume());
            volumeSeekBar.setProgress(getCurrentVolume());
        }
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setVolume(progress);
                    resetHideTimer();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnBrightness = findViewById(R.id.btnBrightness);
        btnBrightness.setOnClickListener(this::showBrightnessRegion);
        btnVolumes = findViewById(R.id.btnVolumes);
        btnVolumes.setOnClickListener(this::showVolumeRegion);

        layoutTitleTop = findViewById(R.id.layout_title_top);

        btnPopup = findViewById(R.id.btn_popup);
        btnPopup.setOnClickListener(this::requestPopup);

        btnExpandControl = findViewById(R.id.btn_btnExpandControl);
        btnExpandControl.setOnClickListener(this::toggleControlsPanel);

        frameItemLayout = findViewById(R.id.frame_item_layout);
        expandableLayout =  findViewById(R.id.expandable_layout);
        expandableLayout.setOnExpansionUpdateListener(this::rotateExpandIcon);


        regionVolume = findViewById(R.id.region_volume);
        regionBrightness = findViewById(R.id.region_brightness);

        btnEnableAllControl = findViewById(R.id.btnEnableAllControl);
        btnEnableAllControl.setOnClickListener(this::unlockScreen);

        layoutSkipPre10s = findViewById(R.id.layout_skip_pre_10s);
        layoutSkipNext10s = findViewById(R.id.layout_skip_next_10s);

        previewFrameLayout = findViewById(R.id.previewFrameLayout);
        previewImageView =  findViewById(R.id.preImageView);
        previewTimeBar =  findViewById(R.id.previewTimebar);
        // The scrubbing flag keeps the updater from moving the bar while the user drags. The seek
        // happens once, on release, and also when canceled is true.
        previewTimeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                playerManager.scrubbing = true;
                resetHideTimer();
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                playerManager.getPlayer().seekTo(position);
                previewTimeBar.setPosition(position);
                playerManager.scrubbing = false;
                resetHideTimer();
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {

                resetHideTimer();
            }
        });

        // Frame previews come from loadPreview while the bar is dragged.
        previewTimeBar.setPreviewLoader(this::loadPreview);
        // Registers this activity as a preview scrub listener; its callbacks do nothing.
        previewTimeBar.addOnScrubListener(this);
        layoutBtnBot = findViewById(R.id.layout_btn_bot);
        btnPlayPause =  findViewById(R.id.btnPlayPause);
        btnPlayPause.setImageDrawable(playPauseDrawable);
        if (playerManager.getPlayer().getPlayWhenReady())
            playPauseDrawable.showPause(true);
        else
            playPauseDrawable.showPlay(true);

        btnPlayPause.setOnClickListener(this::togglePlayPause);

        btnResize =  findViewById(R.id.btnResize);
        btnResize.setOnClickListener(this::toggleResizeMode);

        btnSkipPre10s =  findViewById(R.id.btn_skip_pre_10s);
        btnSkipPre10s.setOnClickListener(this::seekBack10s);

        btnSkipNext10s =  findViewById(R.id.btn_skip_next_10s);
        btnSkipNext10s.setOnClickListener(this::seekForward10s);

        btnSkipNext =  findViewById(R.id.btn_skip_next);
        btnSkipNext.setOnClickListener(this::skipNext);

        btnSkipPre =  findViewById(R.id.btn_skip_pre);
        btnSkipPre.setOnClickListener(this::skipPrevious);

        btnLock =  findViewById(R.id.btnLock);
        btnLock.setOnClickListener(this::lockScreen);

        allControlContainer = findViewById(R.id.layout_all_control_container);
        // Every 500 ms: hide idle controls and sync the UI with the player state
        updater = new Runnable() {
            @Override
            public void run() {
                // Once 3000 ms pass without a reset, every tick hides again. For example, a tap at
                // t=0 is followed by a hide on the first tick after 3000 ms, somewhere between
                // 3000 and 3500 ms.
                if (System.currentTimeMillis() - lastTouchTime > 3000)
                    hideControlsIfIdle();
                // Rescheduled on every tick; onPause removes the callback and onResume posts it
                // again.
                allControlContainer.postDelayed(this, 500);
                if (playerManager.getPlayer()!=null)
                {
                    // Catches play and pause changes made anywhere, not only through this screen's
                    // button, and refreshes the title and icon.
                    if (playerManager.getPlayer().getPlayWhenReady()!=wasPlaying)
                    {
                        wasPlaying = playerManager.getPlayer().getPlayWhenReady();
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setTitle(playerManager.currentVideo.getTitle());

                        if (wasPlaying)
                            playPauseDrawable.showPause(false);
                        else
                            playPauseDrawable.showPlay(false);
                    }
                    if (previewTimeBar!=null)
                    {
                        // The reference compare notices a new currentVideo object after a track
                        // change. Title and duration update only once the player is READY, since
                        // the duration is not known before that. The position is not moved on that
                        // tick.
                        if (lastItem != playerManager.currentVideo && playerManager.getPlayer().getPlaybackState()== Player.STATE_READY) {
                            if (getSupportActionBar() != null)
                                getSupportActionBar().setTitle(playerManager.currentVideo.getTitle());
                            lastItem = playerManager.currentVideo;
                            previewTimeBar.setDuration(playerManager.getPlayer().getDuration());
                        } else {
                            if (!playerManager.scrubbing)
                                previewTimeBar.setPosition(playerManager.getPlayer().getCurrentPosition());
                        }
                    }

                    // Scrolls the list once per index change; the bounds check skips negative
                    // indices and indices past the end of the playlist.
                    if (lastPlaylistIndex!=playerManager.getCurrentIndex()) {
                        lastPlaylistIndex = playerManager.getCurrentIndex();
                        if (lastPlaylistIndex >= 0 && lastPlaylistIndex < playerManager.playlist.size())
                            playlistView.scrollToPosition(lastPlaylistIndex);
                    }

                }
            }
        };
        allControlContainer.postDelayed(updater,500);

        allControlContainer.setOnClickListener(this::onContainerClick);

        // The adapter is given the shared playlist from PlayerManager.
        playlistView =  findViewById(R.id.recyclerView_playlist);
        playlistView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        playlistAdapter = new PlaylistAdapter(this);
        playlistView.setAdapter(playlistAdapter);
        playlistAdapter.setItems(playerManager.playlist);

        // Initial scroll to the current item. Because lastPlaylistIndex is updated here, the
        // updater won't scroll again for the same index.
        if (lastPlaylistIndex!=playerManager.getCurrentIndex()) {
            lastPlaylistIndex = playerManager.getCurrentIndex();
            if (lastPlaylistIndex >= 0 && lastPlaylistIndex < playerManager.playlist.size())
                playlistView.scrollToPosition(lastPlaylistIndex);
        }

        playlistLayout =  findViewById(R.id.expandable_recyclerView_layout);
        btnCloseList =  findViewById(R.id.btn_CloseList);
        btnCloseList.setOnClickListener(this::closePlaylist);
        // Applies margins and skip-button visibility for the orientation the screen starts in.
        updateLayoutForOrientation(getOrientation());
    }

    /**
     * Tells the player manager first, then flips the stored preference and recolors the button,
     * green for on and white for off. onStop reads the same preference to decide whether to pause.
     */
    private void toggleBackgroundAudio(View view)
    {
        if (AppPrefs.getInstance(this).isBackgroundAudioEnabled())
            playerManager.disableBackgroundAudio();
        else
            playerManager.enableBackgroundAudio();

        AppPrefs.getInstance(this).setBackgroundAudioEnabled(!AppPrefs.getInstance(this).isBackgroundAudioEnabled());
        btnBgAudio.setColor(AppPrefs.getInstance(this).isBackgroundAudioEnabled()?Color.GREEN:Color.WHITE);
    }
    /**
     * Shuffle decides the icon first: with shuffle on, the icon is SHUFFLE whatever the repeat
     * mode is.
     */
    private void updateRepeatIcon()
    {
        if (playerManager.getPlayer()==null)
            return;
        if (playerManager.getPlayer().getShuffleModeEnabled())
            btnRepeatMode.setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE);
        else {
            if (playerManager.getPlayer().getRepeatMode()==Player.REPEAT_MODE_OFF)
                btnRepeatMode.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_OFF);
            else if (playerManager.getPlayer().getRepeatMode()==Player.REPEAT_MODE_ONE)
                btnRepeatMode.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_ONCE);
            else
                btnRepeatMode.setIcon(MaterialDrawableBuilder.IconValue.REPEAT);
        }
    }
    // Cycles shuffle -> repeat all -> repeat one -> repeat off -> shuffle
    private void cycleRepeatMode(View view)
    {
        if (playerManager.getPlayer().getShuffleModeEnabled())
        {
            playerManager.getPlayer().setShuffleModeEnabled(false);
            playerManager.getPlayer().setRepeatMode(Player.REPEAT_MODE_ALL);
            btnRepeatMode.setIcon(MaterialDrawableBuilder.IconValue.REPEAT);
        }
        else if (playerManager.getPlayer().getRepeatMode()==Player.REPEAT_MODE_ALL) {
            playerManager.getPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);
            btnRepeatMode.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_ONCE);
        }
        else if (playerManager.getPlayer().getRepeatMode()==Player.REPEAT_MODE_ONE) {
            playerManager.getPlayer().setRepeatMode(Player.REPEAT_MODE_OFF);
            btnRepeatMode.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_OFF);
        }
        else {
            playerManager.getPlayer().setShuffleModeEnabled(true);
            btnRepeatMode.setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE);
        }

    }

    /**
     * Set by getMaxVolume: true when the query succeeds, false when it throws.
     */
    boolean volumeAvailable = false;

    private int getSystemBrightness() {
        // 70 is returned when the system setting cannot be found. The setting's 0-255 is scaled to
        // the slider's 0-100.
        int sysScreenBrightness = 70;
        try {
            // Integer math: a system value of 178 gives 17800 / 255 = 69.
            sysScreenBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return sysScreenBrightness;
    }
    /**
     * A click on the controller's own area hides it; showControls brings it back.
     */
    private void onPlayerClick(View view) { playerControlView.hide(); }

    /**
     * Returns the music stream's maximum, raised to at least 1 so the slider never gets an empty
     * range. Returns 1 when there is no AudioManager and -1 when the call throws.
     */
    private int getMaxVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            int val = audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0;
            val = val < 1 ? 1 : val;
            volumeAvailable = true;
            return val;
        } catch (Throwable e) {
            volumeAvailable = false;
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Current music stream level on the same scale as getMaxVolume, or 0 without an AudioManager.
     */
    private int getCurrentVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }


    /**
     * Time of the last resetHideTimer call, in epoch milliseconds; it is 0 until the first reset.
     */
    private long lastTouchTime;

    /**
     * While locked, only the unlock button is hidden, because lockScreen has already hidden the
     * controller.
     */
    private void hideControlsIfIdle() {
        if (!locked)
        {
            if (playerControlView != null)
                playerControlView.hide();
            if (regionVolume != null)
                regionVolume.setVisibility(View.GONE);
            if (regionBrightness != null)
                regionBrightness.setVisibility(View.GONE);
        }
        else
            if (btnEnableAllControl!=null)
                btnEnableAllControl.setVisibility(View.GONE);
    }

    /**
     * Every user interaction calls this method so the updater's 3-second idle check starts over.
     */
    private void resetHideTimer() {
        lastTouchTime = System.currentTimeMillis();
    }

    /**
     * Restarts the idle timer before showing anything, so the next tick doesn't hide what was just
     * shown.
     */
    private void showControls() {
        resetHideTimer();
        if (!locked) {
            if (playerControlView != null)
                playerControlView.show();
        }
        else{
            if (btnEnableAllControl!=null)
                btnEnableAllControl.setVisibility(View.VISIBLE);
        }
    }

    private float getDensity()
    {
        return getResources().getDisplayMetrics().density;
    }

    private int getOrientation()
    {
        return getResources().getConfiguration().orientation;
    }

    private void releaseResources() {
    }


    /**
     * On API 22 and below, overlay permission is granted at install, so it exits straight to the
     * popup. On newer APIs it exits if permission is granted; otherwise it opens the system
     * settings page for this package. onActivityResult then calls again with requestIfNotGranted
     * false, so a refusal leaves this screen open without asking a second time.
     */
    @SuppressLint("NewApi")
    public void checkOverlayPermission(final Context context, boolean requestIfNotGranted) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            exitActivity();
        } else {

            if (Settings.canDrawOverlays(context)) {
                exitActivity();
            } else {
                if (requestIfNotGranted) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                    startActivityForResult(intent, overlayRequestCode);
                }
            }
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    /**
     * Takes a level on the stream's own scale from volumeSeekBar. It first steps one notch toward
     * the target, then sets the exact level; flags 0 show no system volume UI. Errors from either
     * call are caught and ignored.
     */
    public void setVolume(int levelValue) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentLevel = getCurrentVolume();// Get Current Volume

        if (am != null) {
            int direction = levelValue >= currentLevel ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
            try {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
            } catch (Throwable e) {
            }
        }
        if (am != null) {
            try {
                am.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        levelValue,
                        0);
            } catch (Throwable e) {
            }
        }
    }


    /**
     * Set by exitActivity so that onStop, which runs while the activity finishes, doesn't pause
     * playback the popup is taking over.
     */
    boolean finishing = false;
    /**
     * Passes PlayerManager's popupSource to the popup controller, marks the handover and finishes.
     */
    public void exitActivity() {
        PlayerManager.getInstance().popupController.showPopup(playerManager.popupSource, true);
        finishing = true;
        finish();

    }
    /**
     * Request code for the overlay settings screen, matched in onActivityResult.
     */
    int overlayRequestCode = 1;
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not used; the permission itself is checked again.
        if (overlayRequestCode == requestCode) {
            checkOverlayPermission(this, false);
        }
    }

    /**
     * Receives rotation changes and re-runs the orientation layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation(newConfig.orientation);

    }

    /**
     * Order matters here. resizeMode must be set before initViews applies it, and the toolbar must
     * be the action bar before the updater sets titles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        // The screen starts in FIT mode, while FILL is kept as defaultResizeMode.
        defaultResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
        screenSize = getScreenSize();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        initViews();
        initControls();

    }


    /**
     * more_option supplies the playlist, info and share items handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.more_option, menu);
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * The playlist item toggles the playlist panel and hides the system bars again. Info and share
     * act on currentVideo only when it is set.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_menu) {
            if (playlistLayout!=null){
                playlistLayout.toggle();
                hideSystemUi();
            }
        }
        else if (id == R.id.action_info) {
            if (playerManager.currentVideo!=null)
                showInfo(playerManager.currentVideo);
        }
        else if (id == R.id.action_share) {
            if (playerManager.currentVideo!=null)
                startActivity(Intent.createChooser(FileUtils.createShareIntent(this, playerManager.currentVideo), getString(R.string.action_share)));
        }
        return false;
    }

    /**
     * Stops the updater while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        releaseResources();
        if (allControlContainer!=null)
            allControlContainer.removeCallbacks(updater);
    }


    /**
     * Restarts the 500 ms updater loop when the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (allControlContainer!=null)
            allControlContainer.postDelayed(updater,500);

    }

    /**
     * Pauses playback when the screen is left, unless background audio is on or exitActivity is
     * handing over to the popup. togglePlayPause is called only while playing, so here it always
     * pauses.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!AppPrefs.getInstance(this).isBackgroundAudioEnabled() && !finishing) {
            if (playerManager.getPlayer() != null) {
                if (playerManager.getPlayer().getPlayWhenReady()) {
                    playerManager.togglePlayPause();
                }
            }
        }

        // Cleared so that a later stop isn't mistaken for a popup handover.
        finishing = false;
    }
}
