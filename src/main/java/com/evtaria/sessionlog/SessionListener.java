package com.evtaria.sessionlog;

/**
 * Listener for session start and end events
 */
public interface SessionListener {

	/**
	 * Called when a new session is started
	 * @param sessionId
	 */
	void onSessionStarted(String sessionId);

	/**
	 * Called when a session with id 'sessionId' ends
	 * @param sessionId
	 * @param sessionDuration The duration of the session in milliseconds
	 */
	void onSessionEnded(String sessionId, long sessionDuration);

	/**
	 * Called when previous session is being continued
	 * @param sessionId
	 */
	void onSessionResumed(String sessionId);

}
