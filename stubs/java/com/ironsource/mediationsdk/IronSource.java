/* Stand-in for the IronSource mediation SDK, which no registry here serves: no network, see README.md. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * The SDK keeps its state in these static calls: the app key from init, the interstitial's
 * listener and readiness, and the activity in the foreground (onResume to onPause), which an
 * interstitial needs to show. Loads answer later on the main thread; an empty app key fails them.
 */
public class IronSource {
    private static String appKey;
    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady;
    private static Activity resumed;

    public static void init(Activity activity, String key) {
        appKey = key;
    }

    private static void whenLoaded(Runnable loaded, Runnable failed) {
        new Handler(Looper.getMainLooper()).post(appKey != null && !appKey.isEmpty() ? loaded : failed);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        whenLoaded(() -> {
            if (!banner.destroyed && banner.getBannerListener() != null) banner.getBannerListener().onBannerAdLoaded();
        }, () -> {
            if (banner.getBannerListener() != null) banner.getBannerListener().onBannerAdLoadFailed(new IronSourceError("no app key"));
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
        if (banner.getParent() != null) ((ViewGroup) banner.getParent()).removeView(banner);
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        interstitialReady = false;
        whenLoaded(() -> {
            interstitialReady = true;
            if (interstitialListener != null) interstitialListener.onInterstitialAdReady();
        }, () -> {
            if (interstitialListener != null) interstitialListener.onInterstitialAdLoadFailed(new IronSourceError("no app key"));
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (!interstitialReady || resumed == null) {
            if (interstitialListener != null) interstitialListener.onInterstitialAdShowFailed(new IronSourceError("not ready"));
            return;
        }
        interstitialReady = false;
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
        }
    }

    public static void onResume(Activity activity) {
        resumed = activity;
    }

    public static void onPause(Activity activity) {
        if (resumed == activity) resumed = null;
    }
}
