/*
 * Selection message posted by MediaGridAdapter, carrying the album type string ("1" or "2" from
 * AlbumModel.getType), the media path and its grid position.
 */
package com.selnoza.tello.community.bean;

public class MediaEvent {

    public String type;
    public String path;
    public int position;


    public MediaEvent(String type, String path, int position) {
        this.type = type;
        this.path = path;
        this.position = position;
    }
}
