/*
 * Entry points that wrap HttpPost and HttpGet. They offer a blocking JSON post that returns the
 * reply, plus async post and get calls that report through listeners. Null JSON objects are
 * dropped before any request is made.
 */
package com.veldatro.plugins.utilities;

import org.json.JSONObject;

public class ServerUtil {

	public static final String CONTENT_APPLICATION_JSON = "application/json";
	public static final String CONTENT_TEXT_PLAIN = "text/plain";
	
	public static String PostReqToServerSync(JSONObject jsonObject,
			String url) {
		if(jsonObject == null) return null;
		return HttpPost.ConnectToServer(jsonObject, url);
	}
	
	//Methods To Call from External Classes
	public static void PostReqToServerAsync(JSONObject jsonObject,
				String url, OnHttpPostListener action) {
		if(jsonObject == null) return;
		
		// Uses whatever static timeouts and content types earlier HttpPost constructors left in
		// place.
		new HttpPost(jsonObject, action).execute(url);

	}
	
	public static void GetRequestToServerAsync(String baseUrl, String relativeUrl,
			OnHttpGetListener action) {
		new HttpGet(baseUrl, relativeUrl, action).execute();
	}
}
