/*
 * Stand-in for the Supersonic ads SDK, an ad service that is not rebuilt here: it serves no ads.
 * Every init succeeds with no ad units, every show fails, and each call is recorded and printed.
 */
package com.supersonicads.sdk.data;

public class AdUnitsReady {
    private final int numOfAdUnits;
    private final int totalNumberCredits;
    private final int firstCampaignCredits;

    public AdUnitsReady(int numOfAdUnits, int totalNumberCredits, int firstCampaignCredits) {
        this.numOfAdUnits = numOfAdUnits;
        this.totalNumberCredits = totalNumberCredits;
        this.firstCampaignCredits = firstCampaignCredits;
    }

    public int getNumOfAdUnits() {
        return numOfAdUnits;
    }

    public int getTotalNumberCredits() {
        return totalNumberCredits;
    }

    public int getFirstCampaignCredits() {
        return firstCampaignCredits;
    }
}
