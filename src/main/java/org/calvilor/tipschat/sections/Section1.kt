/*
 * Shows one article of HTML text in a justified TextView and, depending on which ad network
 * AdHelper reads from shared preferences, sets up that network's banner, native and interstitial
 * ads using ids stored in the same preferences. onCreate picks the network once and stores it in
 * adNetwork. Each branch keeps its ad objects in the nullable fields so that onBackPressed can
 * later show the interstitial and onDestroy can release what was created. The activity itself
 * receives MoPub interstitial and banner callbacks, while IronSource callbacks arrive through
 * anonymous listeners. Interstitials are requested and shown only while AdHelper.interstitialCycle
 * is below AdHelper.interactionsNB, except that IronSource always loads one.
 */
package org.calvilor.tipschat.sections

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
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

class Section1 : AppCompatActivity(), MoPubInterstitial.InterstitialAdListener, MoPubView.BannerAdListener {
    /**
     * Ad objects for each supported network. Only one branch of the when in onCreate runs, so at
     * most one network's fields are filled and the rest stay null, which the null-safe calls in
     * onBackPressed and onDestroy then skip.
     */
    private var adMobBanner                 : AdView            ?= null
    private var adMobNative                 : UnifiedNativeAd   ?= null
    private var adMobInterstitial           : InterstitialAd    ?= null
    private var facebookBanner              : com.facebook.ads.AdView?= null
    private var facebookNativeBanner        : NativeBannerAd    ?= null
    private var facebookInterstitial        : com.facebook.ads.InterstitialAd?= null
    private var moPubView                   : MoPubView         ?= null
    private var moPubInterstitial           : MoPubInterstitial ?= null
    private var ironSourceBanner            : IronSourceBannerLayout ?= null
    /**
     * Kept as a field because the IronSource banner listener makes this container visible once the
     * banner has loaded.
     */
    private var ironSourceBannerContainer   : LinearLayout      ?=null
    /**
     * Network name chosen in onCreate. Null means no ads are set up, and onBackPressed matches the
     * same string literals as onCreate.
     */
    private var adNetwork                   : String            ?= null
    /**
     * Assigned in onCreate before the early return, so onBackPressed can read it even when no
     * network is configured.
     */
    private lateinit var sharedPreferences  : SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_section1)
        val html = getString(R.string.text_1)

        val tv = findViewById<TextView>(R.id.text_view)
        // The resource string is trimmed before parsing so surrounding whitespace does not show up
        // as blank space around the text.
        tv.text = HtmlCompat.fromHtml(html.trim(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        // justificationMode exists only from API 26, so older devices keep the default alignment.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            tv.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD

        // Must be set before AdHelper.networkAd and every ad-id lookup below, all of which read
        // from it.
        sharedPreferences = getSharedPreferences(getString(R.string.sp_key), Context.MODE_PRIVATE)
        adNetwork = AdHelper.networkAd(sharedPreferences)

        if(adNetwork == null)
            return

        // Any exception thrown while setting up ads is logged and swallowed, so the text stays
        // shown. For example, a missing id key makes a !! below throw, leaving the ads set up only
        // up to that point.
        try {
            when (adNetwork){
                "AdMob" -> {
                    val appId         = sharedPreferences.getString("ADMOB_APP_ID"      , null)!!
                    val bannerId      = sharedPreferences.getString("ADMOB_BANNER_ID"   , null)!!
                    val nativeId      = sharedPreferences.getString("ADMOB_NATIVE_ID"   , null)!!

                    val info: ApplicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    info.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", appId)

                    val bannerContainer = findViewById<LinearLayout>(R.id.admob_banner)
                    val nativeContainer = findViewById<TemplateView>(R.id.admob_native)

                    adMobBanner      = AdMobAdHelper.showBanner(this, bannerContainer, bannerId)
                    // The native ad arrives through the callback, and the field is filled there so
                    // onDestroy can destroy it.
                    AdMobAdHelper.showNative(this, nativeContainer, nativeId) { adMobNative = it }


                    // The interstitial is requested only when the cycle is below the threshold.
                    // Otherwise the field stays null and the isLoaded check in onBackPressed is
                    // false.
                    if(AdHelper.interstitialCycle(sharedPreferences) < AdHelper.interactionsNB) {
                        val interstitialId   = sharedPreferences.getString("ADMOB_INTERSTITIAL_ID", null)!!
                        adMobInterstitial    = AdMobAdHelper.getInterstitial(this, interstitialId)
                    }
                }

                "MoPub" -> {
                    val bannerId      = sharedPreferences.getString("MOPUB_BANNER_ID", null)!!
                    // Reads moPubView through the field when the callback runs, so it picks up the
                    // view assigned after initializeSdk is called.
                    val initListener: SdkInitializationListener = object : SdkInitializationListener {
                        override fun onInitializationFinished() {
                            /* MoPub SDK initialized, load the banner. */
                            moPubView?.loadAd()

                            Log.d("MoPub", "MoPub SDK Initialized")
                        }
                    }

                    // The banner ad unit id also serves as the id for the SDK configuration.
                    val sdkConfiguration = SdkConfiguration.Builder(bannerId)
                        .withLogLevel(MoPubLog.LogLevel.DEBUG)
                        .withLegitimateInterestAllowed(false)
                        .build()

                    MoPub.initializeSdk(this, sdkConfiguration, initListener)

                    // The ad unit id and listener are set here, and loadAd runs later inside
                    // initListener. The banner becomes visible only in onBannerLoaded.
                    moPubView = findViewById(R.id.moPubView)
                    moPubView?.setAdUnitId(bannerId)
                    moPubView?.setBannerAdListener(this)


                    if(AdHelper.interstitialCycle(sharedPreferences) < AdHelper.interactionsNB) {
                        val interstitialId    = sharedPreferences.getString("MOPUB_INTERSTITIAL_ID", null)!!
                        // This activity is the interstitial listener, and loading starts
                        // immediately. Showing waits for isReady in onBackPressed.
                        moPubInterstitial     = MoPubInterstitial(this, interstitialId)
                        moPubInterstitial!!.interstitialAdListener = this
                        moPubInterstitial!!.load()
                    }
                }

                "IronSource" -> {
                    val appKey         = sharedPreferences.getString("IRONSOURCE_APPKEY", null)!!
                    // The SDK is initialised with the app key before the banner is created and
                    // loaded.
                    IronSource.init(this,appKey)
                    ironSourceBanner          = IronSource.createBanner(this, ISBannerSize.BANNER)
                    ironSourceBannerContainer = findViewById<LinearLayout>(R.id.ironSourceBanner)
                    // The banner is added to the container before it loads. onBannerAdLoaded then
                    // sets the container to VISIBLE.
                    ironSourceBannerContainer?.addView(ironSourceBanner)

                    ironSourceBanner?.bannerListener = object : BannerListener {
                        override fun onBannerAdLoaded() {
                            ironSourceBannerContainer?.visibility = View.VISIBLE
                        }

                        override fun onBannerAdLoadFailed(p0: IronSourceError?) {
                            Log.i("test55","p0");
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
                    IronSource.loadBanner(ironSourceBanner)

                    // Unlike the other networks, the IronSource interstitial is loaded without the
                    // cycle check. Only showing it in onBackPressed is gated.
                    IronSource.setInterstitialListener(object : InterstitialListener{
                        override fun onInterstitialAdReady() {
                            Log.i("test55", "onInterstitialAdReady")
                        }

                        override fun onInterstitialAdLoadFailed(error: IronSourceError?) {
                            Log.i("test55", "onInterstitialAdLoadFailed $error")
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

                        override fun onInterstitialAdShowFailed(error: IronSourceError?) {
                            Log.i("test55", "onInterstitialAdShowFailed $error")
                        }

                        override fun onInterstitialAdClicked() {
                            Log.i("test55", "onInterstitialAdClicked")
                        }
                    })
                    IronSource.loadInterstitial()

                }

                "Facebook" -> {
                    val bannerContainer       = findViewById<LinearLayout>(R.id.facebook_banner)
                    val nativeBannerContainer = findViewById<NativeAdLayout>(R.id.facebook_native_banner)
                    val bannerId              = sharedPreferences.getString("FACEBOOK_BANNER_ID", null)!!
                    val nativeBannerId        = sharedPreferences.getString("FACEBOOK_NATIVE_BANNER_ID", null)!!

                    // The helper returns the created ad objects, which are kept so onDestroy can
                    // destroy them.
                    facebookBanner            = FacebookAdHelper.showBanner(this, bannerContainer, bannerId)
                    facebookNativeBanner      = FacebookAdHelper.showNativeBanner(this, nativeBannerContainer, nativeBannerId)

                    // Uses the same cycle gate as the AdMob and MoPub branches.
                    if(AdHelper.interstitialCycle(sharedPreferences) < AdHelper.interactionsNB) {
                        val interstitialId        = sharedPreferences.getString("FACEBOOK_INTERSTITIAL_ID", null)!!
                        facebookInterstitial      = FacebookAdHelper.getInterstitial(this,interstitialId)
                    }
                }

                "AdMob-Facebook" -> {

                }
            }

        } catch (e: Exception) {
            Log.i("test55", "$e");
            e.printStackTrace()
        }
    }


    /**
     * Because the when has no braces, the cycle check governs the whole when. The selected
     * network's interstitial is shown only if it is ready, and resetInteractionsNB is then called.
     * super.onBackPressed runs in every case.
     */
    override fun onBackPressed() {
        if(AdHelper.interstitialCycle(sharedPreferences) < AdHelper.interactionsNB)
        // Example: with adNetwork "MoPub" and the cycle at or above the threshold in onCreate,
        // moPubInterstitial stays null. isReady == true is then false, so nothing is shown.
        when(adNetwork){
            "AdMob" ->{
                if(adMobInterstitial?.isLoaded == true){
                    adMobInterstitial?.show()
                    AdHelper.resetInteractionsNB()
                }
            }
            "MoPub" ->{
                if(moPubInterstitial?.isReady == true){
                    moPubInterstitial?.show()
                    AdHelper.resetInteractionsNB()
                }
            }
            "IronSource" ->{
                // Readiness is queried from the IronSource SDK itself, since no interstitial
                // object is kept for this network.
                if(IronSource.isInterstitialReady()){
                    IronSource.showInterstitial()
                    AdHelper.resetInteractionsNB()
                }
            }
            "Facebook" ->{
                if(facebookInterstitial?.isAdLoaded == true){
                    // The !! cannot fail here, because isAdLoaded == true already implies the
                    // field is non-null.
                    facebookInterstitial!!.show()
                    AdHelper.resetInteractionsNB()
                }
            }
        }

        // Runs after any show call, so back navigation proceeds whether or not an ad was
        // displayed.
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // IronSource lifecycle calls are forwarded only when the banner exists, which happens only
        // if the IronSource branch reached createBanner.
        if(ironSourceBanner != null)
        IronSource.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        if(ironSourceBanner != null)
        IronSource.onPause(this)
    }

    /**
     * Releases the ad objects created in onCreate. The null-safe calls skip those belonging to
     * networks that were not chosen.
     */
    override fun onDestroy() {
        adMobBanner?.destroy()
        adMobNative?.destroy()
        facebookBanner?.destroy()
        facebookNativeBanner?.destroy()
        facebookInterstitial?.destroy()
        // The IronSource banner is released through the SDK rather than by a method on the banner.
        ironSourceBanner?.let { IronSource.destroyBanner(it) }
        super.onDestroy()

    }

    /**
     * MoPub interstitial callbacks only log. Readiness for showing is checked by isReady in
     * onBackPressed.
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
        // The MoPub banner is made visible only after it has loaded.
        moPubView?.visibility = View.VISIBLE
        Log.i("moPub_ad", "onBannerLoaded")
    }

    /**
     * A failed load changes nothing but the log, so the banner's visibility stays as it was.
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
