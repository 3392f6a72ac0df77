/*
 * Stand-in for the Supersonic ads SDK, an ad service that is not rebuilt here: it serves no ads.
 * Every init succeeds with no ad units, every show fails, and each call is recorded and printed.
 */
package com.supersonicads.sdk;

import android.app.Activity;

import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnInterstitialListener;
import com.supersonicads.sdk.listeners.OnOfferWallListener;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SSAPublisher {
    /** Every call made on the SDK, oldest first. */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();
    private OnRewardedVideoListener rewardedVideoListener;
    private OnInterstitialListener interstitialListener;

    SSAPublisher(int debugMode) {
        record(debugMode > 0 ? "new test publisher, debug mode " + debugMode : "new publisher");
    }

    static void record(String call) {
        calls.add(call);
        System.out.println("SDK: " + call);
    }

    public void initRewardedVideo(String appKey, String userId, Map<String, String> extraParams, OnRewardedVideoListener listener) {
        record("initRewardedVideo " + appKey + " " + userId + " " + extraParams);
        rewardedVideoListener = listener;
        listener.onRVInitSuccess(new AdUnitsReady(0, 0, 0));
    }

    public void showRewardedVideo() {
        record("showRewardedVideo");
        if (rewardedVideoListener != null) {
            rewardedVideoListener.onRVNoMoreOffers();
        }
    }

    public void showOfferWall(String appKey, String userId, Map<String, String> extraParams, OnOfferWallListener listener) {
        record("showOfferWall " + appKey + " " + userId + " " + extraParams);
        listener.onOWShowFail("No offers available");
    }

    public void getOfferWallCredits(String appKey, String userId, OnOfferWallListener listener) {
        record("getOfferWallCredits " + appKey + " " + userId);
        listener.onGetOWCreditsFailed("No credits available");
    }

    public void initInterstitial(String appKey, String userId, Map<String, String> extraParams, OnInterstitialListener listener) {
        record("initInterstitial " + appKey + " " + userId + " " + extraParams);
        interstitialListener = listener;
        listener.onInterstitialInitSuccess();
        listener.onInterstitialAvailability(false);
    }

    public void showInterstitial() {
        record("showInterstitial");
        if (interstitialListener != null) {
            interstitialListener.onInterstitialShowFail("No interstitial available");
        }
    }

    public void forceShowInterstitial() {
        record("forceShowInterstitial");
        if (interstitialListener != null) {
            interstitialListener.onInterstitialShowFail("No interstitial available");
        }
    }

    public void onResume(Activity activity) {
        record("onResume");
    }

    public void onPause(Activity activity) {
        record("onPause");
    }

    public void release(Activity activity) {
        record("release");
    }
}
