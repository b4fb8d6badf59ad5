/*
 * Album of media items with a name, a numeric id, a video flag and a list of MediaModel entries.
 * Equality and hashing use only album_id, so two albums with the same id match in sets and maps
 * whatever their name or contents.
 */
package com.selnoza.tello.community.bean;

import java.util.ArrayList;
import java.util.List;

public class AlbumModel {
    String album_name;
    long album_id;
    boolean isVideo;
    List<MediaModel> data = new ArrayList<>() ;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AlbumModel that = (AlbumModel) o;

        if (album_id != that.album_id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves; for id 0x100000002
        // that gives 1 ^ 2 = 3.
        return (int) (album_id ^ (album_id >>> 32));
    }

    public long getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(long album_id) {
        this.album_id = album_id;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public List<MediaModel> getData() {
        return data;
    }

    /**
     * Replaces the list reference instead of copying into the existing list.
     */
    public void setData(ArrayList<MediaModel> media) {
        this.data = media;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    /**
     * Returns "2" for a video album and "1" otherwise; MediaGridAdapter puts this string into each
     * MediaEvent.
     */
    public String getType(){
           // 是否为视频
           return isVideo ? "2" : "1";
        }
}
