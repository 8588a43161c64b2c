/*
 * Static helpers for the info and share actions: one derives a format label from a path, the other
 * wraps a video file in a content URI inside a send intent.
 */
package com.evbevia.videoplayer.kxUtil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.evbevia.videoplayer.model.VideoItem;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /** The format named by the file's extension, such as MP4. */
    public static String getFileFormat(String path) {
        // For /x/first.mp4 the result is MP4. With no dot, lastIndexOf gives -1 and the whole path
        // comes back upper-cased.
        return path.substring(path.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
    }

    /** An ACTION_SEND of the video file, shared as a content URI that the receiver may read. */
    public static Intent createShareIntent(Context context, VideoItem videoItem) {
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(videoItem.getPath()));
        return new Intent(Intent.ACTION_SEND)
                .setType("video/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
