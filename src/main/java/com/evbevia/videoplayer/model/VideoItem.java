/*
 * Filled once by the six-argument constructor and only read after that. MainActivity supplies each
 * detail already formatted, such as 00:30 for duration and 32 x 16 for resolution.
 */
package com.evbevia.videoplayer.model;

/** One video of the playlist, its details held as display strings. */
public class VideoItem {

    private String title, path, duration, dateAdded, fileSize, resolution;

    /**
     * Leaves every field null.
     */
    public VideoItem() {
    }

    public VideoItem(String title, String path, String duration, String dateAdded, String fileSize, String resolution) {
        this.title = title;
        this.path = path;
        this.duration = duration;
        this.dateAdded = dateAdded;
        this.fileSize = fileSize;
        this.resolution = resolution;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getResolution() {
        return resolution;
    }
}
