package com.supersonic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupersonicHelper {

	/**
	 * The JSON object text that Unity passes, as a map of its keys to their values as text. Empty
	 * when the text is null, empty or not a JSON object.
	 */
	public static Map<String, String> getExtraParamsFromJson(String extraParamsJson) {
		Map<String, String> extraParams = new HashMap<String, String>();
		if (extraParamsJson == null || extraParamsJson.isEmpty()) {
			return extraParams;
		}
		try {
			JSONObject json = new JSONObject(extraParamsJson);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				extraParams.put(key, json.getString(key));
			}
		} catch (JSONException e) {
			extraParams.clear();
		}
		return extraParams;
	}
}
