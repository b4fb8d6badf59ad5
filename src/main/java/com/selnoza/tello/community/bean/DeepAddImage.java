/*
 * Plain data holder for the three strings frist_img, drag_url and drag_title, each with a getter
 * and setter and no other logic, so every field stays null until it is set.
 */
package com.selnoza.tello.community.bean;

public class DeepAddImage {

    private String frist_img;
    private String drag_url;
    private String drag_title;

    public String getDrag_url() {
        return drag_url;
    }

    public void setDrag_url(String drag_url) {
        this.drag_url = drag_url;
    }

    public String getFrist_img() {
        return frist_img;
    }

    public void setFrist_img(String frist_img) {
        this.frist_img = frist_img;
    }

    public String getDrag_title() {
        return drag_title;
    }

    public void setDrag_title(String drag_title) {
        this.drag_title = drag_title;
    }
}
