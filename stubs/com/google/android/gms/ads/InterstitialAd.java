// Stand-in for the ads service's InterstitialAd: loading leaves it loaded at once, and a show only
// logs the ad unit and leaves it unloaded. No ad is fetched or displayed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    /**
     * The context is ignored.
     */
    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoading() {
        // Always false here. The real ad reports true while a request is still in flight.
        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("InterstitialAd", "show " + adUnitId);
        loaded = false;
    }
}
