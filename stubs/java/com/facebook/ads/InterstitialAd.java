/* Stand-in for the Facebook Audience Network SDK, which no registry here serves: no network, see README.md. */
package com.facebook.ads;

import android.content.Context;

/** Loaded later on the main thread when it has a placement id; showing it uses it up. */
public class InterstitialAd implements Ad {
    private final String placementId;
    private boolean adLoaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadAdConfig.Builder buildLoadAdConfig() {
        return new LoadAdConfig.Builder();
    }

    public void loadAd(LoadAdConfig config) {
        config.load(this, placementId, () -> adLoaded = true);
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void show() {
        adLoaded = false;
    }

    public void destroy() {
        adLoaded = false;
    }
}
