/*
 * Wraps the Audience Network SDK for a banner, an interstitial and a native banner. Each ad is
 * built with its placement id and loaded with a config that carries its listener, and the ad is
 * returned at once while loading goes on. Views are added to the container, and the container made
 * visible, only inside onAdLoaded, so nothing is attached when a load fails. Errors are only
 * logged.
 */
package org.calvilor.tipschat.helpers

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.facebook.ads.NativeBannerAdView

class FacebookAdHelper {
    companion object {
        private fun init(context: Context) {
            // The check means repeated calls from the banner and interstitial methods initialize
            // the SDK only once.
            if (!AudienceNetworkAds.isInitialized(context)) {
                AudienceNetworkAds.initialize(context)
            }
        }

        fun showBanner(
                context: Context,
                container: LinearLayout,
                facebook_banner_id: String
        ): AdView {
            init(context)

            // Unlike the AdMob banner, this view is not added to the container until it has
            // loaded.
            val adView = AdView(context, facebook_banner_id, AdSize.BANNER_HEIGHT_50)
            adView.loadAd(
                    adView.buildLoadAdConfig()
                            .withAdListener(object : AdListener {
                                override fun onError(ad: Ad?, adError: AdError?) {
                                    // Ad error callback
                                    Log.e("FACEBOOK_AD", "Native ad failed to load: " + adError?.errorMessage)
                                }

                                override fun onAdLoaded(ad: Ad?) {
                                    // Ad loaded callback
                                    Log.i("FACEBOOK_AD", "showBanner onAdLoaded")
                                    // Attaching only on success leaves the container empty when
                                    // loading fails.
                                    container.addView(adView)
                                    container.visibility = View.VISIBLE
                                }

                                override fun onAdClicked(ad: Ad?) {
                                    // Ad clicked callback
                                    Log.i("FACEBOOK_AD", "showBanner onAdClicked")
                                }

                                override fun onLoggingImpression(ad: Ad?) {
                                    Log.i("FACEBOOK_AD", "showBanner onLoggingImpression")
                                    // Ad impression logged callback
                                }
                            })
                            .build()
            )
            // Returned before loading finishes, so the caller gets a view that may never be
            // attached.
            return adView
        }

        fun getInterstitial(
                context: Context,
                interstitial_id: String
        ): InterstitialAd {
            init(context)

            // Loading starts here; showing is left to the caller once the ad has loaded.
            val interstitialAd = InterstitialAd(context, interstitial_id)
            // load the ad
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().build())
            return interstitialAd
        }

        fun showNativeBanner(
                context: Context,
                container: NativeAdLayout,
                native_banner_id: String
        ): NativeBannerAd {
            val nativeBannerAd = NativeBannerAd(context, native_banner_id)
            val nativeAdListener: NativeAdListener = object : NativeAdListener {
                override fun onMediaDownloaded(ad: Ad?) {
                    Log.e("FACEBOOK_AD", "Native Banner ad onMediaDownloaded")
                    // Native ad finished downloading all assets
                }

                override fun onError(ad: Ad?, adError: AdError?) {
                    // Native ad failed to load
                    Log.i("FACEBOOK_AD", "Native Banner ad failed to load: " + adError?.errorMessage)
                }

                override fun onAdLoaded(ad: Ad?) {
                    // The identity check makes the listener act only for its own ad and ignore
                    // callbacks about any other Ad object.
                    if (nativeBannerAd !== ad) return
                    // Native ad is loaded and ready to be displayed

                    // Inflate Native Banner Ad into Container
                    val adView: View = NativeBannerAdView.render(context, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100)
                    // The rendered view is built from the loaded ad and the HEIGHT_100 template
                    // type before it is attached.
                    container.addView(adView)
                    container.visibility = View.VISIBLE
                }

                override fun onAdClicked(ad: Ad?) {
                    // Native ad clicked
                    Log.e("FACEBOOK_AD", "Native Banner ad clicked")
                }

                override fun onLoggingImpression(ad: Ad?) {
                    Log.e("FACEBOOK_AD", "Native Banner ad onLoggingImpression")
                    // Native ad impression
                }
            }

            // load the ad
            nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build())
            // The returned object is the same ad that onAdLoaded compares against.
            return nativeBannerAd
        }
    }
}
