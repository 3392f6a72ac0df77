package com.veldatro.plugins.utilities;

/**
 * Result of a GET sent by HttpGet; called on the request's worker thread.
 */
public interface OnHttpGetListener {
	void OnSuccess(String response);

	void OnFailure(String response);
}
