/*
 * Stand-in for the Supersonic ads SDK, an ad service that is not rebuilt here: it serves no ads.
 * Every init succeeds with no ad units, every show fails, and each call is recorded and printed.
 */
package com.supersonicads.sdk.listeners;

import com.supersonicads.sdk.data.AdUnitsReady;

public interface OnRewardedVideoListener {
    void onRVInitSuccess(AdUnitsReady adUnitsReady);

    void onRVInitFail(String errorMsg);

    void onRVNoMoreOffers();

    void onRVAdCredited(int amount);

    void onRVAdClosed();

    void onRVGeneric(String arg0, String arg1);
}
