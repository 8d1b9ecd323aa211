// Stand-in for the ad service's full-screen ad: the ad service is not rebuilt here. A request never
// fills, so the listener is never told of a loaded ad and isLoaded stays false.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing here; the real one shows a loaded ad full-screen.
     */
    public void show() {
    }
}
