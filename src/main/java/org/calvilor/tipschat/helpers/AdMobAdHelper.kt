/*
 * Wraps the Google Mobile Ads SDK for three formats: a banner placed in a LinearLayout, an
 * interstitial that is only loaded and handed back, and a native ad drawn into a TemplateView.
 * Each entry point calls MobileAds.initialize with an empty completion callback and then sends a
 * plain AdRequest. Containers are made visible only from the load callbacks, so a layout that
 * starts hidden stays hidden when no ad arrives. Failures and other events are only logged.
 */
package org.calvilor.tipschat.helpers

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdMobAdHelper {
    companion object {
        private fun init(context: Context) {
            MobileAds.initialize(context) {}
        }

        fun showBanner(
                context: Context,
                container: LinearLayout,
                banner_id: String
        ): AdView {
            // The view is added to the container before loading, so it already holds its place
            // while the container may still be hidden.
            val adView = AdView(context)
            adView.adSize = AdSize.BANNER
            adView.adUnitId = banner_id
            container.addView(adView)

            // Init runs on every call, and the request below is sent without waiting for the
            // initialization callback.
            init(context)

            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            // Only onAdLoaded changes the layout; every other callback just logs the event with
            // the context in the message.
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    Log.i("ADMOB_AD", "$context showBanner onAdLoaded")
                    container.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.i("ADMOB_AD", "$context showBanner onAdFailedToLoad")
                }

                override fun onAdOpened() {
                    Log.i("ADMOB_AD", "$context showBanner onAdOpened")
                }

                override fun onAdClicked() {
                    Log.i("ADMOB_AD", "$context showBanner onAdClicked")
                }

                override fun onAdLeftApplication() {
                    Log.i("ADMOB_AD", "$context showBanner onAdLeftApplication")
                }

                override fun onAdClosed() {
                    Log.i("ADMOB_AD", "$context showBanner onAdClosed")
                }
            }

            // The returned view is the same one already attached to the container.
            return adView
        }

        fun getInterstitial(
                context: Context,
                interstitial_id: String
        ): InterstitialAd {
            // The ad starts loading here but is not shown; the caller must wait until it has
            // loaded before showing it.
            init(context)
            val adRequest = AdRequest.Builder().build()
            val mInterstitialAd = InterstitialAd(context)
            mInterstitialAd.adUnitId = interstitial_id
            mInterstitialAd.loadAd(adRequest)
            return mInterstitialAd
        }

        /**
         * The ad arrives after this returns, so it is handed to onLoaded, for the caller to keep
         * and destroy later.
         */
        fun showNative(context: Context, container: TemplateView, native_id: String,
                       onLoaded: (UnifiedNativeAd) -> Unit) {
            init(context)

            // The loader is bound to native_id; the lambda runs on the main thread once an ad
            // arrives, puts it into the template and hands it to onLoaded.
            val adLoader = AdLoader.Builder(context, native_id)
                    .forUnifiedNativeAd { unifiedNativeAd -> // Show the ad.
                        val styles = NativeTemplateStyle.Builder().build()
                        // Default template styles are set before the ad, so the template draws
                        // with them.
                        container.setStyles(styles)
                        container.setNativeAd(unifiedNativeAd)
                        onLoaded(unifiedNativeAd)


                    }
                    .withAdListener(object : AdListener() {
                        override fun onAdLoaded() {
                            Log.d("ADMOB_AD", "$context showNative onAdLoaded")
                            // Visibility is set in the listener, apart from the lambda that fills
                            // the template.
                            container.visibility = View.VISIBLE
                        }

                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            Log.d("ADMOB_AD", "$context showNative onAdFailedToLoad")
                        }

                        override fun onAdOpened() {
                            Log.d("ADMOB_AD", "$context showNative onAdOpened")
                        }

                        override fun onAdClicked() {
                            Log.d("ADMOB_AD", "$context showNative onAdClicked")
                        }

                        override fun onAdLeftApplication() {
                            Log.d("ADMOB_AD", "$context showNative onAdLeftApplication")
                        }

                        override fun onAdClosed() {
                            Log.d("ADMOB_AD", "$context showNative onAdClosed")
                        }
                    })
                    .build()
            // The empty request starts one load; on success the lambda above fills the template
            // and the listener shows the container.
            adLoader.loadAd(AdRequest.Builder().build())
        }

    }
}
