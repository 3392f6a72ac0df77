/*
 * Stand-in for the Supersonic ads SDK, an ad service that is not rebuilt here: it serves no ads.
 * Every init succeeds with no ad units, every show fails, and each call is recorded and printed.
 */
package com.supersonicads.sdk;

import android.app.Activity;

public class SSAFactory {
    private static final SSAAdvertiser ADVERTISER = new SSAAdvertiser();

    public static SSAPublisher getPublisherInstance(Activity activity) {
        return new SSAPublisher(0);
    }

    public static SSAPublisher getPublisherTestInstance(Activity activity, int debugMode) {
        return new SSAPublisher(debugMode);
    }

    public static SSAAdvertiser getAdvertiserInstance() {
        return ADVERTISER;
    }
}
