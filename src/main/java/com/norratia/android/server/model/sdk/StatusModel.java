package com.norratia.android.server.model.sdk;

/**
 * The status part of a server answer.
 */
public class StatusModel {
    public int status_code;
    public String status_reason;
}
