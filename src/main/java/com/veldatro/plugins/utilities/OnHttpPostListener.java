package com.veldatro.plugins.utilities;

/**
 * Result of a POST sent by HttpPost; called on the request's worker thread.
 */
public interface OnHttpPostListener {
	void OnSuccess(String response);

	void OnFailure(String response);
}
