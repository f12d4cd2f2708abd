/* Stand-in for the Facebook Audience Network SDK, which no registry here serves: no network, see README.md. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What buildLoadAdConfig() builds: the listener that a load answers, later on the main thread. */
public class LoadAdConfig {
    private final AdListener listener;

    private LoadAdConfig(AdListener listener) {
        this.listener = listener;
    }

    /** A placement id loads, and onLoaded runs before the listener hears of it; an empty one fails. */
    void load(Ad ad, String placementId, Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId != null && !placementId.isEmpty()) {
                onLoaded.run();
                if (listener != null) listener.onAdLoaded(ad);
            } else if (listener != null) {
                listener.onError(ad, new AdError("no placement id"));
            }
        });
    }

    public static class Builder {
        private AdListener listener;

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return new LoadAdConfig(listener);
        }
    }
}
