/*
 * Gson fills the private fields by their JSON names, so create_time must keep its underscore to
 * match the server's key. Nothing in this class sets the fields.
 */
package com.selnoza.tello.community.bean;

/**
 * Server message, parsed by MessageCallback with Gson.
 */
public class MessageBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String title;
        private String content;
        private String create_time;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
