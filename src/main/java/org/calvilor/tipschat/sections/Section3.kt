/*
 * Shows one text section and, depending on which ad network AdHelper picks from shared
 * preferences, sets up a banner, a native ad and an interstitial from that network's SDK. onCreate
 * renders the text first. It then reads the unit IDs for the chosen network from the same
 * preferences and starts the ads inside one try block. The preferences and the network name that
 * onCreate stores are read again by onBackPressed, which may show the preloaded interstitial
 * before leaving. The lifecycle methods forward to IronSource and release the ad objects that
 * onCreate kept, and the class itself receives the MoPub callbacks.
 */
package org.calvilor.tipschat.sections

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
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

/**
 * The activity implements the MoPub interstitial and banner listener interfaces itself, so the
 * callbacks at the bottom of the class get events only for the objects that onCreate registers
 * with `this`.
 */
class Section3 : AppCompatActivity(), MoPubInterstitial.InterstitialAdListener, MoPubView.BannerAdListener {
    //Shared Preferences
    private lateinit var sharedPreferences: SharedPreferences

    //AdMob Ad
    private var adMobBanner: AdView? = null
    /**
     * Set later through the showNative callback rather than by a return value, so it stays null
     * until an ad is delivered; onDestroy skips it while null.
     */
    private var adMobNative: UnifiedNativeAd? = null
    /**
     * Non-null only in the AdMob branch when the interstitial cycle check passed; onBackPressed
     * tests for null before using it.
     */
    private var adMobInterstitial: InterstitialAd? = null

    //Facebook Ad
    private var facebookBanner: com.facebook.ads.AdView? = null
    /**
     * Kept so onDestroy can destroy the native banner returned by FacebookAdHelper.
     */
    private var facebookNativeBanner: NativeBannerAd? = null
    /**
     * Non-null only when the Facebook branch passed the cycle check; onBackPressed shows it and
     * onDestroy destroys it.
     */
    private var facebookInterstitial: com.facebook.ads.InterstitialAd? = null

    //MoPub Ad
    private var moPubView: MoPubView? = null
    /**
     * Created only in the MoPub branch, with this activity as its listener.
     */
    private var moPubInterstitial: MoPubInterstitial? = null

    //IronSource Ad
    private var ironSourceBanner: IronSourceBannerLayout? = null
    /**
     * Held as a field because the banner listener reads it later to make the container visible
     * once the ad has loaded.
     */
    private var ironSourceBannerContainer : LinearLayout? = null

    /**
     * Selects the branch in both onCreate and onBackPressed; null or any value not matched below
     * sets up no ads and shows no interstitial.
     */
    private var adNetwork: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_section3)

        //text view
        val text = getString(R.string.text_3).trim()
        // The string resource holds HTML markup; it is trimmed first, then parsed with legacy mode
        // into styled text for the TextView.
        val textFormat = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val textView = findViewById<TextView>(R.id.text_view)
        textView.text = textFormat

        //API >= 26
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Justification exists only from API 26, so older devices keep the default alignment.
            textView.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
        }

        //Shared Preferences
        sharedPreferences = this.getSharedPreferences(
                getString(R.string.sp_key), Context.MODE_PRIVATE)
        // sharedPreferences must be assigned here before onBackPressed runs, because the lateinit
        // property throws if it is read while unset.
        adNetwork = AdHelper.networkAd(sharedPreferences)

        // Each `!!` on a missing preference key throws a NullPointerException that the catch below
        // absorbs, so setup for the network stops at that point while the text stays on screen.
        try {
            when (adNetwork) {
                "AdMob-Facebook" -> {
                }

                "AdMob" -> {
                    // The equals test repeats the when match, so it is always true inside this
                    // branch.
                    if (adNetwork.equals("AdMob")) {
                        //Get AdMob ID's
                        val adMobAppID = sharedPreferences.getString("ADMOB_APP_ID", null)!!
                        // If, for example, ADMOB_BANNER_ID is absent, getString returns null and
                        // `!!` throws, so neither the banner nor the native ad is requested.
                        val adMobBannerID = sharedPreferences.getString("ADMOB_BANNER_ID", null)!!
                        val adMobNativeID = sharedPreferences.getString("ADMOB_NATIVE_ID", null)!!

                        //Set AdMob App ID
                        val appInfo : ApplicationInfo = this.packageManager.getApplicationInfo(this.packageName, PackageManager.GET_META_DATA)
                        // Writes the stored app ID into the metaData bundle of the ApplicationInfo
                        // fetched with GET_META_DATA.
                        appInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", adMobAppID)

                        //Show AdMob's Banner & Native Banner
                        val adMobBannerContainer = findViewById<LinearLayout>(R.id.admob_banner)
                        val adMobNativeContainer = findViewById<TemplateView>(R.id.admob_native)
                        adMobBanner = AdMobAdHelper.showBanner(this, adMobBannerContainer, adMobBannerID)
                        // The native ad arrives asynchronously through the lambda, which keeps it
                        // so it can be destroyed in onDestroy.
                        AdMobAdHelper.showNative(this, adMobNativeContainer, adMobNativeID) { adMobNative = it }

                        //AdMob's Ad Interstitial
                        if (AdHelper.interstitialCycle(sharedPreferences) < AdHelper.interactionsNB) {
                            // The interstitial is preloaded only while interstitialCycle is below
                            // interactionsNB; onBackPressed applies the same test before showing
                            // it.
                            val interstitialID = sharedPreferences.getString("ADMOB_INTERSTITIAL_ID", null)
                            adMobInterstitial = AdMobAdHelper.getInterstitial(this, interstitialID!!)
                        }
                    }
                }

                "Facebook" -> {
                    if (adNetwork.equals("Facebook")) {
                        //Facebook Ad Banners
                        val facebookBannerContainer = findViewById<LinearLayout>(R.id.facebook_banner)
                        val facebookNativeBannerContainer = findViewById<NativeAdLayout>(R.id.facebook_native_banner)

                        //Get Facebook IDs values
                        val facebookBannerID = sharedPreferences.getString("FACEBOOK_BANNER_ID", null)!!
                        val facebookNativeBannerID = sharedPreferences.getString("FACEBOOK_NATIVE_BANNER_ID", null)!!

                        //Facebook's Banner & Native Banner
                        facebookBanner = FacebookAdHelper.showBanner(this, facebookBannerContainer, facebookBannerID)
                        // Both returned Facebook ad objects are kept only so onDestroy can release
                        // them.
                        facebookNativeBanner = FacebookAdHelper.showNativeBanner(this, facebookNativeBannerContainer, facebookNativeBannerID)

                        //Facebook's Ad Interstitial
                        if (AdHelper.interstitialCycle(sharedPreferences) < AdHelper.interactionsNB) {
                            val interstitialID = sharedPreferences.getString("FACEBOOK_INTERSTITIAL_ID", null)
                            facebookInterstitial = FacebookAdHelper.getInterstitial(this, interstitialID!!)
                        }
                    }
                }

                "MoPub" -> {
                    if (adNetwork.equals("MoPub")) {
                        //MoPub's Banner ID
                        val moPubBannerID = sharedPreferences.getString("MOPUB_BANNER_ID", null)

                        //MoPub Listener
                        val listener = object : SdkInitializationListener {
                            // Runs when the SDK finishes initializing and reads moPubView at that
                            // moment, so the banner loads only if the field has been assigned by
                            // then; the assignment happens a few lines below, after initializeSdk
                            // is called.
                            override fun onInitializationFinished() {
                                //SDK initialization is complete, now safe to load ads
                                moPubView?.loadAd()
                                Log.d("MoPub", "MoPub SDK Initialized")
                            }
                        }
                        //MoPub Sdk Config
                        val sdkConfiguration = SdkConfiguration.Builder(moPubBannerID!!)
                                .withLogLevel(MoPubLog.LogLevel.DEBUG)
                                .withLegitimateInterestAllowed(false)
                                .build()
                        // The banner unit ID also serves as the ad unit ID in the SDK
                        // configuration, and initialization starts before the banner view is
                        // looked up.
                        MoPub.initializeSdk(this, sdkConfiguration, listener)

                        //MoPub Banner
                        moPubView = findViewById(R.id.moPubView)
                        // Only the unit ID and listener are set here; loading is left to the
                        // initialization callback, and onBannerLoaded makes the view visible.
                        moPubView?.adUnitId = moPubBannerID
                        //Banner Listener
                        moPubView?.bannerAdListener = this

                        //MoPub's Ad Interstitial
                        if (AdHelper.interstitialCycle(sharedPreferences) < AdHelper.interactionsNB) {
                            val interstitialID = sharedPreferences.getString("MOPUB_INTERSTITIAL_ID", null)
                            // Loading starts at once with this activity as the listener;
                            // onBackPressed later checks isReady before showing.
                            moPubInterstitial = MoPubInterstitial(this, interstitialID!!)
                            //Interstitial Listener
                            moPubInterstitial?.interstitialAdListener = this
                            moPubInterstitial?.load()
                        }
                    }
                }

                "IronSource" -> {
                    if (adNetwork.equals("IronSource")) {

                        //IronSource SDK
                        val ironSourceAppKey = sharedPreferences.getString("IRONSOURCE_APPKEY", null)
                        // The SDK is initialized with the stored app key before the banner is
                        // created and loaded.
                        IronSource.init(this, ironSourceAppKey!!)

                        //Create banner
                        ironSourceBanner = IronSource.createBanner(this, ISBannerSize.BANNER)
                        // The banner is added to the container before loading, but the container
                        // is only made visible in onBannerAdLoaded.
                        ironSourceBannerContainer = findViewById(R.id.ironSourceBanner)
                        //Showing banner
                        ironSourceBannerContainer?.addView(ironSourceBanner)

                        //Listener banner
                        ironSourceBanner?.bannerListener = object : BannerListener{
                            // Visibility changes only on success, so after a failed load the
                            // container keeps the visibility the layout gave it.
                            override fun onBannerAdLoaded() {
                                //when success
                                ironSourceBannerContainer?.visibility = View.VISIBLE
                            }

                            override fun onBannerAdLoadFailed(p0: IronSourceError?) {
                                //when failed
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

                        }

                        // The load starts after the listener is attached, so the result reaches
                        // that listener.
                        IronSource.loadBanner(ironSourceBanner)

                        //Ad Interstitial
                        IronSource.setInterstitialListener(object : InterstitialListener{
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
                        // The interstitial listener is registered globally with IronSource before
                        // loading. Unlike the other networks, this preload does not check the
                        // interstitial cycle, but onBackPressed still does before showing.
                        IronSource.loadInterstitial()
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure above is only logged and printed, and the activity stays open without
            // the remaining ads.
            Log.i("test55", e.toString())
            e.printStackTrace()
        }
    }

    //Ad Interstitial
    override fun onBackPressed() {
        //Interstitial Ad
        if (AdHelper.interstitialCycle(sharedPreferences) < AdHelper.interactionsNB) {
            // Nothing is shown unless the cycle check passes; "AdMob-Facebook", null or unknown
            // networks fall through with no action.
            when (adNetwork) {
                "AdMob-Facebook" -> {

                }
                "AdMob" -> {
                    if (adNetwork.equals("AdMob")) {
                        // The ad is shown only if it has finished loading, so a pending or failed
                        // load is skipped and the counter is not reset.
                        if (adMobInterstitial != null && adMobInterstitial!!.isLoaded) {
                            adMobInterstitial?.show()
                            AdHelper.resetInteractionsNB()
                        }
                    }
                }
                "MoPub" -> {
                    if (adNetwork.equals("MoPub")) {
                        if (moPubInterstitial != null && moPubInterstitial!!.isReady) {
                            moPubInterstitial?.show()
                            AdHelper.resetInteractionsNB()
                        }
                    }
                }
                "IronSource" -> {
                    if (adNetwork.equals("IronSource")) {
                        // No interstitial object is kept for IronSource, so the SDK is asked
                        // directly whether one is ready.
                        if (IronSource.isInterstitialReady()){
                            IronSource.showInterstitial()
                            AdHelper.resetInteractionsNB()
                        }
                    }
                }
                "Facebook" -> {
                    if (adNetwork.equals("Facebook")) {
                        // Facebook reports readiness through isAdLoaded instead of isLoaded or
                        // isReady.
                        if (facebookInterstitial != null && facebookInterstitial!!.isAdLoaded) {
                            facebookInterstitial!!.show()
                            AdHelper.resetInteractionsNB()
                        }
                    }
                }
            }
        }
        // Reached on every path, so the back action always proceeds whether or not an interstitial
        // was shown.
        super.onBackPressed()
    }

    //IronSource Resume / Pause
    override fun onResume() {
        super.onResume()

        // ironSourceBanner is non-null only after the IronSource branch reached createBanner, so
        // other networks skip the IronSource lifecycle calls.
        if (ironSourceBanner != null) {
            IronSource.onResume(this)
        }
    }

    override fun onPause() {
        super.onPause()

        // Uses the same guard as onResume, so IronSource receives matching pause and resume calls.
        if (ironSourceBanner != null) {
            IronSource.onPause(this)
        }
    }

    override fun onDestroy() {
        // Each ad object kept by onCreate is released before super.onDestroy; fields still null
        // because their network was not chosen or their ad never arrived are skipped.
        if (adMobBanner != null) {
            adMobBanner?.destroy()
        }
        if (adMobNative != null) {
            adMobNative?.destroy()
        }
        if (facebookBanner != null) {
            facebookBanner?.destroy()
        }
        if (facebookNativeBanner != null) {
            facebookNativeBanner?.destroy()
        }
        if (facebookInterstitial != null) {
            facebookInterstitial?.destroy()
        }
        if (ironSourceBanner != null) {
            // The IronSource banner is destroyed through the SDK call rather than on the view
            // itself.
            IronSource.destroyBanner(ironSourceBanner!!)
        }
        super.onDestroy()
    }


    //Ad moPub
    override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
        // Apart from onBannerLoaded, the MoPub callbacks below only log the event and, where
        // given, the error code.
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
        // The banner view becomes visible only after MoPub reports a successful load.
        moPubView?.visibility = View.VISIBLE
        Log.i("moPub_ad", "onBannerLoaded")
    }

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
