/* Stand-in for the native ad templates that go with the Google Mobile Ads SDK, which no registry here serves: see README.md. */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Shows the native ad that it is given as a plain block with the word "Ad". */
public class TemplateView extends TextView {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
    }

    public void setStyles(NativeTemplateStyle styles) {}

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        setText("Ad");
        setBackgroundColor(0xFFFFCC80);
    }
}
