/*
 * Bridges the Supersonic ads SDK to Unity: a single lazily built plugin owns one SSAPublisher and
 * turns every SDK callback it receives into a string event for the Unity object
 * "SupersonicEvents". Callers get the plugin through getInstance, which builds the publisher on
 * first use or after release and picks a test or production publisher by debug mode. Init, resume
 * and pause calls are posted to the activity's UI thread, while the show and credit calls run on
 * the caller's thread. Data-bearing callbacks pack their values into a JSONObject and send its
 * text, and the others send a fixed string or an empty one.
 */
package com.supersonic;

import com.supersonicads.sdk.SSAFactory;
import com.supersonicads.sdk.SSAPublisher;
import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnGenericFunctionListener;
import com.supersonicads.sdk.listeners.OnInterstitialListener;
import com.supersonicads.sdk.listeners.OnOfferWallListener;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SupersonicPlugin implements OnInterstitialListener,
		OnRewardedVideoListener, OnOfferWallListener, OnGenericFunctionListener {
	/**
	 * Created once by getInstance and never set back to null; release only drops the publisher, so
	 * the same plugin object is reused.
	 */
	private static SupersonicPlugin _instance = null;
	private SSAPublisher _ssaAg;
	/**
	 * Set by release so that the next getInstance or getPublisherInstance call builds a fresh
	 * publisher instead of reusing the released one.
	 */
	private Boolean _didRls = false;
	private static final String SUPERSONIC_EVENT_GAMEOBJECT = "SupersonicEvents";
	/**
	 * Read only when a publisher is built, and shared by all callers; a value above 0 selects the
	 * SDK test publisher at that level.
	 */
	private static int _debugMode = 0;
	protected static final String TAG = "Supersonic Unity Plugin";
	/**
	 * Last running total forwarded for the offer wall, starting at 0; onOWAdCredited compares
	 * against it to drop repeated totals.
	 */
	private static int totalCredits = 0;

	/**
	 * Gets the shared instance of the Plugin and sets debug mode to off.
	 * @return The shared instance of the Plugin.
	 */
	public static SupersonicPlugin getInstance() {
		return getInstance(0);
	}

	/**
	 * Gets the shared instance of the Plugin and sets debug mode.
	 * @return The shared instance of the Plugin.
	 */
	public static SupersonicPlugin getInstance(int debugMode) {
		Boolean shouldUpdateInstance = false;
		// If the instance is not created (or reinstantiated)
		if (_instance == null) {
			shouldUpdateInstance = true;
			_instance = new SupersonicPlugin();
		}
		// Create and intance of the publisher instance
		if (shouldUpdateInstance || _instance._didRls) {
			// The debug mode is stored only when a publisher is about to be built, so
			// getInstance(2) after getInstance() keeps the production publisher until release is
			// called.
			_debugMode = debugMode;
			_instance.getPublisherInstance();
		}

		return _instance;
	}

	// Creates and intance of the publisher instance if it is not already
	// created/ or needs to be reinstantiated.
	// Also, assigns the same to the private variable refrencing the same.
	private SSAPublisher getPublisherInstance() {
		// If the SSAPublisher is is not created or previous version was 
		// released then Reinstantiate the same.
		if (_didRls || _ssaAg == null) {
			if (_debugMode > 0) {
				_ssaAg = SSAFactory.getPublisherTestInstance(SupersonicUnityManager.getActivity(), _debugMode);
			} else {
				_ssaAg = SSAFactory.getPublisherInstance(SupersonicUnityManager.getActivity());
			}
			// Clearing the flag here lets later calls reuse this publisher until release sets it
			// again.
			_didRls = false;
		}

		return _instance._ssaAg;
	}
	
	public static void reportAppStarted() {
		// Uses the SDK advertiser instance, which is separate from the publisher kept in _ssaAg.
		SSAFactory.getAdvertiserInstance().reportAppStarted(SupersonicUnityManager.getActivity());
	}

	@Override
	public void onGFSuccess() {
		// Events with no data still send a payload, the empty string.
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onGFSuccess", "");
	}

	@Override
	public void onGFFail(String errorMsg) {
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onGFFail", errorMsg);
	}

	@Override
	public void onOWAdClosed() {
		// The Unity method names are not always the callback names, for example onOWAdClosed sends
		// onOWDidClose, so the receiving side must match these strings.
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onOWDidClose", "");
	}

	@Override
	public boolean onOWAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
		// The parameter hides the static field, so the field is reached through the class name;
		// with a stored 0, a total of 0 is dropped, 5 sends {"credits":…,"totalCredits":5,…} and
		// stores 5, and a second 5 is dropped.
		if (SupersonicPlugin.totalCredits != totalCredits) {
			SupersonicPlugin.totalCredits = totalCredits;
	        Map<String, Object> paramsMap = new HashMap<String, Object>();
	        paramsMap.put("credits", credits);
	        paramsMap.put("totalCredits", totalCredits);
	        paramsMap.put("totalCreditsFlag", totalCreditsFlag);
	        JSONObject owAdCreditJson = new JSONObject(paramsMap);
			SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
					"onOWAdCredited", owAdCreditJson.toString());
		}
		// Returns true whether or not an event was sent.
		return true;
	}

	@Override
	public void onGetOWCreditsFailed(String errorMsg) {
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onGetOWCreditsFailed", errorMsg);
	}

	@Override
	public void onOWShowFail(String errorMsg) {
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onOWShowFail", errorMsg);
	}

	/**
	 * Show success on the offer wall sends no event to Unity.
	 */
	@Override
	public void onOWShowSuccess() {
	}

	@Override
	public void onOWGeneric(String arg0, String arg1) {
		// Both strings go into one JSON object under the keys arg0 and arg1; the interstitial and
		// rewarded-video generic callbacks send the same shape.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("arg0", arg0);
		paramsMap.put("arg1", arg1);
		JSONObject offerWallGenericJson = new JSONObject(paramsMap);
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onOWGeneric", offerWallGenericJson.toString());
	}

	@Override
	public void onInterstitialAdClicked() {
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onISAdClicked", "");
	}

	@Override
	public void onInterstitialAdClosed() {
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onISDidClose", "");

	}

	@Override
	public void onInterstitialInitFail(String errorMsg) {
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onISInitFail", errorMsg);
	}

	@Override
	public void onInterstitialInitSuccess() {
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onISInitSuccess", "");
	}

	@Override
	public void onInterstitialShowFail(String message) {
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onISShowFail", message);
	}

	@Override
	public void onInterstitialShowSuccess() {
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onISShowSuccess", "");
	}

	public void onISGeneric(String arg0, String arg1) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("arg0", arg0);
		paramsMap.put("arg1", arg1);
		JSONObject offerWallGenericJson = new JSONObject(paramsMap);
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onISGeneric", offerWallGenericJson.toString());
	}
	

	@Override
	public void onInterstitialAvailability(boolean isAvailable) {
		// The boolean is sent as the literal text true or false.
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onISAvailability", isAvailable ? "true" : "false");
	}

	@Override
	public void onRVAdClosed() {
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onRVDidClose", "");
	}

	@Override
	public void onRVAdCredited(int amount) {
		// The amount is sent as its decimal string, e.g. 10 becomes "10".
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onRVAdCredited", String.valueOf(amount));
	}

	@Override
	public void onRVInitFail(String errorMsg) {
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onRVInitFail", errorMsg);
	}

	@Override
	public void onRVInitSuccess(AdUnitsReady currentCampaigns) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// Three counts from the ready ad units become JSON keys that the Unity side reads by these
		// names.
		paramsMap.put("numOfAdUnits", currentCampaigns.getNumOfAdUnits());
		paramsMap.put("totalNumberCredits", currentCampaigns.getTotalNumberCredits());
		paramsMap.put("firstCampaignCredits", currentCampaigns.getFirstCampaignCredits());
		JSONObject rvCurrentCampaignsJson = new JSONObject(paramsMap);
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onRVInitSuccess", rvCurrentCampaignsJson.toString());
	}

	@Override
	public void onRVNoMoreOffers() {
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onRVNoMoreOffers", "");
	}

	@Override
	public void onRVGeneric(String arg0, String arg1) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("arg0", arg0);
		paramsMap.put("arg1", arg1);
		JSONObject offerWallGenericJson = new JSONObject(paramsMap);
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT,
				"onRVGeneric", offerWallGenericJson.toString());
	}
	
	public void onResume() {
		SupersonicUnityManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The publisher is fetched inside the runnable, so if release ran before this
				// executes, a new publisher is built here.
				getPublisherInstance().onResume(SupersonicUnityManager.getActivity());
			}
		});
	}

	public void onPause() {
		SupersonicUnityManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getPublisherInstance().onPause(SupersonicUnityManager.getActivity());
			}
		});
	}

	/**
	 * 	Release previous version or current instance if not release
	 */
	public void release() {
		// The guard makes a second release a no-op until a new publisher exists.
		if (_ssaAg != null && !_didRls) {
			// _didRls is still false at this point, so this returns the current publisher rather
			// than building a new one.
			getPublisherInstance().release(SupersonicUnityManager.getActivity());
			_didRls = true;
			// Dropping the reference together with the flag makes getPublisherInstance rebuild on
			// its next call.
			_ssaAg = null;
		}
	}

	/**
	 * Supersonic Rewarded Vidoes Functions
	 */
	public void initRewardedVideo(final String appKey, final String userId, final String extraParamsJson) {
		SupersonicUnityManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The extra-parameter JSON is parsed on the UI thread along with the init call.
				Map<String, String> extraParams = SupersonicHelper.getExtraParamsFromJson(extraParamsJson);
				// SupersonicPlugin.this is needed because plain this here would be the Runnable,
				// not the listener.
				getPublisherInstance().initRewardedVideo(appKey, userId, extraParams, SupersonicPlugin.this);
			}
		});
	}

	public void showRewardedVideo() {
		// Unlike the init calls, this runs on whatever thread calls it.
		getPublisherInstance().showRewardedVideo();
	}

	/**
	 * Supersonic Offer Wall Functions
	 */
	public void showOfferWall(final String appKey, final String userId, String extraParams) {
		Map<String, String> params = SupersonicHelper.getExtraParamsFromJson(extraParams);
		// The plugin itself is passed as the offer-wall listener, so results come back through its
		// OW callbacks.
		getPublisherInstance().showOfferWall(appKey, userId, params, this);
	}

	public void getOfferWallCredits(final String appKey, final String userId) {
		getPublisherInstance().getOfferWallCredits(appKey, userId, this);
	}

	/**
	 * Supersonic Interstitial Functions
	 */
	public void initInterstitial(final String appKey, final String userId, final String extraParamsJson) {
		SupersonicUnityManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> extraParams = SupersonicHelper.getExtraParamsFromJson(extraParamsJson);
				// Passes the plugin as the interstitial listener, so init and show results reach
				// the onInterstitial callbacks above.
				getPublisherInstance().initInterstitial(appKey, userId, extraParams, SupersonicPlugin.this);
			}
		});
	}

	public void showInterstitial() {
		getPublisherInstance().showInterstitial();
	}
	
	public void forceShowInterstitial() {
		getPublisherInstance().forceShowInterstitial();
	}
	
}
