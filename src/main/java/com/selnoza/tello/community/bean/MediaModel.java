package com.selnoza.tello.community.bean;

/**
 * One media item of an AlbumModel: file path and, for videos, its duration text.
 */
public class MediaModel {
    String path;
    String time;

    public String getPath() {
        return path;
    }

    public String getTime() {
        return time;
    }
}
