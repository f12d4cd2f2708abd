/*
 * Shows one text section as styled HTML and, based on the ad network name stored in shared
 * preferences, sets up that network's banner, native and interstitial ads around it. onCreate
 * reads the preferences, picks a branch by network name and keeps each created ad object in a
 * field. onBackPressed matches the same name against those fields to show a ready interstitial
 * before going back. onResume and onPause pass lifecycle events to IronSource, and onDestroy
 * releases the stored ads. onCreate must run first, because the later methods dereference the
 * preferences field with !!.
 */
package org.calvilor.tipschat.sections

import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat

import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeBannerAd
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener
import com.ironsource.mediationsdk.sdk.InterstitialListener
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView

import org.calvilor.tipschat.R
import org.calvilor.tipschat.helpers.AdHelper
import org.calvilor.tipschat.helpers.AdMobAdHelper
import org.calvilor.tipschat.helpers.FacebookAdHelper

class Section6 : AppCompatActivity(), MoPubInterstitial.InterstitialAdListener, MoPubView.BannerAdListener {

    /**
     * Assigned in onCreate and dereferenced with !! there and in onBackPressed, so both rely on
     * onCreate having set it.
     */
    private var sharedPreferences: SharedPreferences? = null
    /**
     * Chosen once in onCreate; null means no ad setup happens and onBackPressed shows nothing.
     */
    private var adNetwork: String? = null

    // Facebook Ads
    private var facebookBanner: com.facebook.ads.AdView? = null
    /**
     * Kept only so onDestroy can destroy it.
     */
    private var facebookNativeBanner: NativeBannerAd? = null
    /**
     * Stays null when the interstitial cycle check in onCreate fails; onBackPressed checks for
     * null and isAdLoaded before showing it.
     */
    private var facebookInterstitial: com.facebook.ads.InterstitialAd? = null

    // AdMob
    private var adMobBanner: AdView? = null
    /**
     * Created only when the cycle check passes; onBackPressed shows it only once isLoaded is true.
     */
    private var adMobInterstitial: InterstitialAd? = null

    /**
     * Filled later by the callback given to showNative, so it can still be null at onDestroy if no
     * native ad arrived, which is why that method checks it.
     */
    private var adMobNative: UnifiedNativeAd? = null

    // MoPub
    private var moPubInterstitial: MoPubInterstitial? = null
    /**
     * Read both by the SDK initialization callback and by this activity's banner callbacks.
     */
    private var moPubView: MoPubView? = null

    // IronSource
    private var ironSourceBanner: IronSourceBannerLayout? = null
    /**
     * Holds the IronSource banner and is made visible from onBannerAdLoaded.
     */
    private var ironSourceBannerContainer: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_section6)

        val html = getString(R.string.text_6)
        val textView = findViewById<TextView>(R.id.text_view)
        // The string resource holds HTML; it is trimmed and parsed in legacy mode, so the view
        // shows styled text instead of raw tags.
        textView.text = HtmlCompat.fromHtml(html.trim(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        // set text alignment 'justify'
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // justificationMode exists only from API 26, so older devices keep the default
            // alignment.
            textView.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
        }

        sharedPreferences = getSharedPreferences(getString(R.string.sp_key), MODE_PRIVATE)

        // The returned name selects one of the branches below.
        adNetwork = AdHelper.networkAd(sharedPreferences!!)

        if (adNetwork != null) {
            // Any exception thrown while setting up a network, including a NullPointerException
            // from a missing preference key read with !!, is caught and logged here, so the text
            // still shows and the steps finished before the failure stay in place.
            try {
                when (adNetwork) {
                    "AdMob" -> {
                        // Each ID is read with !!, so a missing key throws and skips the rest of
                        // this branch.
                        val appId = sharedPreferences!!.getString("ADMOB_APP_ID", null)!!
                        val bannerId = sharedPreferences!!.getString("ADMOB_BANNER_ID", null)!!
                        val nativeId = sharedPreferences!!.getString("ADMOB_NATIVE_ID", null)!!

                        // GET_META_DATA is requested so the metaData bundle is filled; the stored
                        // app ID is then written into it under the application ID key.
                        val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                        appInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", appId)

                        val bannerContainer = findViewById<LinearLayout>(R.id.admob_banner)
                        val nativeContainer = findViewById<TemplateView>(R.id.admob_native)

                        // The returned banner and the native ad handed back on load are kept so
                        // onDestroy can release them.
                        adMobBanner = AdMobAdHelper.showBanner(this, bannerContainer, bannerId)
                        AdMobAdHelper.showNative(this, nativeContainer, nativeId) { adMobNative = it }

                        // Interstitial
                        if (AdHelper.interstitialCycle(sharedPreferences!!) < AdHelper.interactionsNB) {
                            val interstitialId = sharedPreferences!!.getString("ADMOB_INTERSTITIAL_ID", null)!!
                            adMobInterstitial = AdMobAdHelper.getInterstitial(this, interstitialId)
                        }
                    }
                    "AdMob-Facebook" -> {

                    }
                    "Facebook" -> {
                        // The Facebook branch uses its own containers, separate from the AdMob
                        // ones.
                        val bannerContainer = findViewById<LinearLayout>(R.id.facebook_banner)
                        val nativeContainer = findViewById<NativeAdLayout>(R.id.facebook_native_banner)

                        val bannerId = sharedPreferences!!.getString("FACEBOOK_BANNER_ID", null)!!
                        val nativeBannerId = sharedPreferences!!.getString("FACEBOOK_NATIVE_BANNER_ID", null)!!

                        // Both returned ads are kept so onDestroy can release them.
                        facebookBanner = FacebookAdHelper.showBanner(this, bannerContainer, bannerId)
                        facebookNativeBanner = FacebookAdHelper.showNativeBanner(this, nativeContainer, nativeBannerId)

                        // Interstitial Ads
                        if (AdHelper.interstitialCycle(sharedPreferences!!) < AdHelper.interactionsNB) {
                            val interstitialId = sharedPreferences!!.getString("FACEBOOK_INTERSTITIAL_ID", null)!!
                            facebookInterstitial = FacebookAdHelper.getInterstitial(this, interstitialId)
                        }
                    }
                    "MoPub" -> {
                        // The banner unit ID serves both as the SDK configuration key and, below,
                        // as the view's ad unit.
                        val bannerId = sharedPreferences!!.getString("MOPUB_BANNER_ID", null)!!

                        // MoPub SDK configured with the banner ad unit ID
                        val sdkConfiguration = SdkConfiguration.Builder(bannerId)
                                .withLogLevel(MoPubLog.LogLevel.DEBUG)
                                .withLegitimateInterestAllowed(false)
                                .build()

                        val initListener: SdkInitializationListener = object : SdkInitializationListener {
                            override fun onInitializationFinished() {
                                // MoPub SDK initialized, load the banner
                                if (moPubView != null) {
                                    moPubView!!.loadAd()
                                }

                                Log.d("MoPub", "MoPub SDK Initialized")
                            }
                        }

                        MoPub.initializeSdk(this, sdkConfiguration, initListener)

                        // Banner Ad
                        moPubView = findViewById(R.id.moPubView)
                        if (moPubView != null) {
                            moPubView!!.adUnitId = bannerId
                        }

                        // With this activity as listener, onBannerLoaded makes the view visible
                        // once an ad arrives.
                        moPubView?.bannerAdListener = this

                        // Interstitial
                        if (AdHelper.interstitialCycle(sharedPreferences!!) < AdHelper.interactionsNB) {
                            val interstitialId = sharedPreferences!!.getString("MOPUB_INTERSTITIAL_ID", null)!!

                            // This activity receives the interstitial callbacks; loading starts at
                            // once, and onBackPressed shows it only when isReady is true.
                            moPubInterstitial = MoPubInterstitial(this, interstitialId)
                            moPubInterstitial!!.interstitialAdListener = this
                            moPubInterstitial!!.load()
                        }

                    }
                    "IronSource" -> {
                        val appKey = sharedPreferences!!.getString("IRONSOURCE_APPKEY", null)!!
                        // The SDK is initialized with the stored app key before any banner or
                        // interstitial is requested.
                        IronSource.init(this, appKey)

                        // Banner
                        ironSourceBanner = IronSource.createBanner(this, ISBannerSize.BANNER)
                        ironSourceBannerContainer = findViewById(R.id.ironSourceBanner)
                        ironSourceBannerContainer?.addView(ironSourceBanner)

                        ironSourceBanner?.setBannerListener(object : BannerListener {
                            override fun onBannerAdLoaded() {
                                ironSourceBannerContainer?.visibility = View.VISIBLE
                            }

                            override fun onBannerAdLoadFailed(p0: IronSourceError?) {
                                Log.i("test55", "p0")
                            }

                            override fun onBannerAdClicked() {
                                Log.i("test55", "onBannerAdClicked")
                            }

                            override fun onBannerAdScreenPresented() {
                                Log.i("test55", "onBannerAdScreenPresented")
                            }

                            override fun onBannerAdScreenDismissed() {
                                Log.i("test55", "onBannerAdScreenDismissed")
                            }

                            override fun onBannerAdLeftApplication() {
                                Log.i("test55", "onBannerAdLeftApplication")
                            }
                        })
                        IronSource.loadBanner(ironSourceBanner)

                        // Interstitial
                        IronSource.setInterstitialListener(object : InterstitialListener {
                            override fun onInterstitialAdReady() {
                                Log.i("test55", "onInterstitialAdReady")
                            }

                            override fun onInterstitialAdLoadFailed(p0: IronSourceError?) {
                                Log.i("test55", "onInterstitialAdLoadFailed $p0")
                            }

                            override fun onInterstitialAdOpened() {
                                Log.i("test55", "onInterstitialAdOpened")
                            }

                            override fun onInterstitialAdClosed() {
                                Log.i("test55", "onInterstitialAdClosed")
                            }

                            override fun onInterstitialAdShowSucceeded() {
                                Log.i("test55", "onInterstitialAdShowSucceeded")
                            }

                            override fun onInterstitialAdShowFailed(p0: IronSourceError?) {
                                Log.i("test55", "onInterstitialAdShowFailed $p0")
                            }

                            override fun onInterstitialAdClicked() {
                                Log.i("test55", "onInterstitialAdClicked")
                            }
                        })
                        // No interstitial object is kept; readiness is asked of the SDK later via
                        // isInterstitialReady.
                        IronSource.loadInterstitial()
                    }
                }
            } catch (e: Exception) {
                Log.i("test55", e.toString())
                e.printStackTrace()
            }
        }
    }

    override fun onBackPressed() {
        // Same cycle check as in onCreate, so an interstitial can only be shown if it could have
        // been loaded there; super.onBackPressed runs below whether or not an ad was shown.
        if (AdHelper.interstitialCycle(sharedPreferences!!) < AdHelper.interactionsNB) {
            if (adNetwork != null) {
                when (adNetwork) {
                    "AdMob" -> {
                        if (adMobInterstitial != null && adMobInterstitial!!.isLoaded) {
                            adMobInterstitial!!.show()
                            // resetInteractionsNB is called only after an ad was actually shown.
                            AdHelper.resetInteractionsNB()
                        }
                    }
                    "Facebook" -> {
                        if (facebookInterstitial != null && facebookInterstitial!!.isAdLoaded) {
                            facebookInterstitial!!.show()
                            AdHelper.resetInteractionsNB()
                        }
                    }
                    "MoPub" -> {
                        if (moPubInterstitial != null && moPubInterstitial!!.isReady) {
                            moPubInterstitial!!.show()
                            AdHelper.resetInteractionsNB()
                        }
                    }
                    "IronSource" -> {
                        // IronSource keeps the interstitial state inside the SDK, so readiness is
                        // asked of it directly.
                        if (IronSource.isInterstitialReady()) {
                            IronSource.showInterstitial()
                            AdHelper.resetInteractionsNB()

                        }
                    }
                }
            }
        }

        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()

        // Lifecycle events go to IronSource only when its branch created a banner in onCreate.
        if (ironSourceBanner != null) {
            IronSource.onResume(this)

        }
    }

    override fun onPause() {
        super.onPause()

        // Mirrors onResume so IronSource pause and resume calls stay paired.
        if (ironSourceBanner != null) {
            IronSource.onPause(this)
        }
    }

    /**
     * Releases each stored ad before super.onDestroy; the null checks skip networks that were not
     * chosen and ads that were never created.
     */
    override fun onDestroy() {
        if (adMobBanner != null) {
            adMobBanner!!.destroy()
        }

        if (adMobNative != null) {
            adMobNative!!.destroy()
        }

        if (facebookBanner != null) {
            facebookBanner!!.destroy()
        }

        if (facebookNativeBanner != null) {
            facebookNativeBanner!!.destroy()
        }

        if (facebookInterstitial != null) {
            facebookInterstitial!!.destroy()
        }

        // The IronSource banner is released through the SDK's static call, not on the layout
        // itself.
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner)
        }
        super.onDestroy()
    }

    /**
     * The interstitial callbacks only log; showing is driven by isReady in onBackPressed.
     */
    override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
        Log.i("moPub_ad", "onInterstitialLoaded")
    }

    override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
        Log.i("moPub_ad", "onInterstitialFailed $errorCode")
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
        Log.i("moPub_ad", "onInterstitialShown")
    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
        Log.i("moPub_ad", "onInterstitialClicked")
    }

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
        Log.i("moPub_ad", "onInterstitialDismissed")
    }

    override fun onBannerLoaded(banner: MoPubView) {
        // The view is revealed only after an ad has loaded.
        moPubView?.visibility = View.VISIBLE
        Log.i("moPub_ad", "onBannerLoaded")
    }

    /**
     * A failure is only logged, so the view keeps the visibility the layout gives it.
     */
    override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
        Log.i("moPub_ad", "onBannerFailed $errorCode")
    }

    override fun onBannerClicked(banner: MoPubView?) {
        Log.i("moPub_ad", "onBannerClicked")
    }

    override fun onBannerExpanded(banner: MoPubView?) {
        Log.i("moPub_ad", "onBannerExpanded")
    }

    override fun onBannerCollapsed(banner: MoPubView?) {
        Log.i("moPub_ad", "onBannerCollapsed")
    }
}
