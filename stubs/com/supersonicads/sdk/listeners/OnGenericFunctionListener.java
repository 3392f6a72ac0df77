/*
 * Stand-in for the Supersonic ads SDK, an ad service that is not rebuilt here: it serves no ads.
 * Every init succeeds with no ad units, every show fails, and each call is recorded and printed.
 */
package com.supersonicads.sdk.listeners;

public interface OnGenericFunctionListener {
    void onGFSuccess();

    void onGFFail(String errorMsg);
}
