/* Stand-in for the IronSource mediation SDK, which no registry here serves: no network, see README.md. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.ironsource.mediationsdk.sdk.BannerListener;

/** A banner: a plain block with the word "Ad". IronSource.loadBanner fills it. */
public class IronSourceBannerLayout extends TextView {
    private BannerListener bannerListener;
    boolean destroyed;

    IronSourceBannerLayout(Activity activity) {
        super(activity);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFE1BEE7);
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }
}
