package com.evtaria.api;

import org.json.JSONObject;

/**
 * Answer of PGAgent.getUserProfile, on the main thread: the profile, or null with an error code and
 * message.
 */
public interface PGUserProfileCallback {
    void onUserProfileLoaded(JSONObject userProfileJson, int errorInt, String errorString);
}
