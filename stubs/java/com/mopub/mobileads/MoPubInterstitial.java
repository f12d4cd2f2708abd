/* Stand-in for the MoPub SDK, which no registry here serves: no network, see README.md. */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Ready later on the main thread when it has an ad unit id; showing it uses it up. */
public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private InterstitialAdListener interstitialAdListener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public InterstitialAdListener getInterstitialAdListener() {
        return interstitialAdListener;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        interstitialAdListener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = adUnitId != null && !adUnitId.isEmpty();
            if (interstitialAdListener == null) return;
            if (ready) interstitialAdListener.onInterstitialLoaded(this);
            else interstitialAdListener.onInterstitialFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike the MoPub SDK, which opens a full-screen ad, this stub displays nothing: it only
     * clears readiness and reports shown, and never reports clicked or dismissed.
     */
    public void show() {
        if (!ready) return;
        ready = false;
        if (interstitialAdListener != null) interstitialAdListener.onInterstitialShown(this);
    }
}
