/*
 * Stand-in for the ad SDK's full-screen ad (no registry here serves the SDK, and ads are not
 * rebuilt): no ad ever loads, so isLoaded() is false and show() is never reached.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Skips the SDK's check that a unit id was set.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
