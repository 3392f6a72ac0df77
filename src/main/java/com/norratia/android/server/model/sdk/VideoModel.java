package com.norratia.android.server.model.sdk;

/**
 * One video of a feed, as the server sends it.
 */
public class VideoModel {
    public String video_id;
    public String title;
    public String video_url;
    public Thumbnails thumbnails;
    public User user;
    public long view_count;
    public long like_count;
    public long comment_count;

    public static class Thumbnails {
        public String regular;
    }

    public static class User {
        public String username;
    }
}
