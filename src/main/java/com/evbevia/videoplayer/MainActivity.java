/*
 * Gets the video-read permission, either already held or by asking, and ends in openPlayer on both
 * paths. The player screen therefore opens even after a refusal, just with an empty playlist. When
 * access is granted, readVideos turns each MediaStore cursor row into a VideoItem whose fields are
 * already formatted for display.
 */
package com.evbevia.videoplayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.text.format.Formatter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evbevia.videoplayer.model.VideoItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The launcher: reads the device's videos into the playlist and opens the player screen. */
public class MainActivity extends AppCompatActivity {

    /**
     * readVideos reads these columns by position, so this order (title, path, duration, date
     * added, size, width, height) must stay in step with its getters.
     */
    private static final String[] COLUMNS = {MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT};

    /**
     * From SDK 33 reading videos needs READ_MEDIA_VIDEO; older releases use READ_EXTERNAL_STORAGE.
     */
    private final String permission = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the permission already held the player opens at once; otherwise the answer arrives
        // in onRequestPermissionsResult under request code 1.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
            openPlayer(true);
        else
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, and an empty grantResults, as when the request is
        // cancelled, counts as a refusal.
        openPlayer(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    private void openPlayer(boolean granted) {
        // The playlist is set before the activity starts, so PlayVideoActivity finds the player
        // already built.
        PlayerManager.getInstance().setPlaylist(this, granted ? readVideos() : new ArrayList<>());
        startActivity(new Intent(this, PlayVideoActivity.class));
        // Finishing keeps the launcher off the back stack.
        finish();
    }

    private List<VideoItem> readVideos() {
        List<VideoItem> videos = new ArrayList<>();
        // The query has no selection or sort, so rows come in the provider's order. A null cursor
        // yields an empty list, and try-with-resources closes the cursor.
        try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, COLUMNS, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Duration arrives in milliseconds and date added in seconds, hence the divide and
                // the multiply. A 30000 ms video shows as 00:30, and 2351 bytes become 2.35 kB in
                // the tests.
                videos.add(new VideoItem(cursor.getString(0), cursor.getString(1),
                        DateUtils.formatElapsedTime(cursor.getLong(2) / 1000),
                        DateFormat.getDateInstance().format(new Date(cursor.getLong(3) * 1000)),
                        Formatter.formatFileSize(this, cursor.getLong(4)),
                        cursor.getInt(5) + " x " + cursor.getInt(6)));
            }
        }
        return videos;
    }
}
