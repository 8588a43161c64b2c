/*
 * Each showPopup call inflates a fresh layout, attaches PlayerManager's current player to its
 * PlayerView and adds it as a window. The close button detaches the player, removes the window and
 * pauses playback. The full-screen button detaches and removes the window too, but leaves playback
 * running while it starts the given activity.
 */
package com.evbevia.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.hd.sx.videoplayer.R;

/** The popup player: a small window over other apps showing PlayerManager's player. */
public class PopupController {

    private final Context context;

    /**
     * PlayerManager.setPlaylist passes the application context here.
     */
    PopupController(Context context) {
        this.context = context;
    }

    public void showPopup(Class<?> source, boolean play) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Player player = PlayerManager.getInstance().getPlayer();
        // No parent, since the view becomes the root of its own window.
        View popup = LayoutInflater.from(context).inflate(R.layout.popup_player, null);
        PlayerView playerView = popup.findViewById(R.id.popup_player_view);
        playerView.setPlayer(player);
        if (play)
            player.play();

        popup.findViewById(R.id.btn_popup_close).setOnClickListener(view -> {
            // The player is detached first so it stops rendering into a view that is about to go.
            playerView.setPlayer(null);
            windowManager.removeView(popup);
            player.pause();
        });
        popup.findViewById(R.id.btn_popup_full).setOnClickListener(view -> {
            playerView.setPlayer(null);
            windowManager.removeView(popup);
            // The context is not an activity, so starting one needs FLAG_ACTIVITY_NEW_TASK. The
            // player is not paused, so playback carries over.
            context.startActivity(new Intent(context, source).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });

        float density = context.getResources().getDisplayMetrics().density;
        // 240 by 135 dp gives a 16:9 window, which is 480 by 270 pixels at density 2.
        // TYPE_APPLICATION_OVERLAY replaces TYPE_PHONE from SDK 26, and both need the
        // draw-over-other-apps permission.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams((int) (240 * density), (int) (135 * density),
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // FLAG_NOT_FOCUSABLE leaves key input with the app beneath. TOP|START with no offsets puts
        // the window in the top-left corner.
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(popup, params);
    }
}
