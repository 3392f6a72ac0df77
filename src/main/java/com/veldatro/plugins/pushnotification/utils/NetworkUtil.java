package com.veldatro.plugins.pushnotification.utils;

import com.veldatro.plugins.utilities.ServerUtil;

/**
 * Requests to the push tracking server.
 */
public final class NetworkUtil {

	/** Sends a GET to the URL in the background; the answer is only logged. */
	public static void sendGetRequestToURL(String url) {
		ServerUtil.GetRequestToServerAsync(url, "", null);
	}
}
