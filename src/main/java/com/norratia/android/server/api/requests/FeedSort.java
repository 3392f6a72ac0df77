package com.norratia.android.server.api.requests;

/**
 * Order of a feed; its lower-case name is the server's sort parameter.
 */
public enum FeedSort {
    FEATURED,
    RECENT
}
