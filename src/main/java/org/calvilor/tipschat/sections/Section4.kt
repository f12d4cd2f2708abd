/*
 * Shows one section of text as justified HTML, plus ads from whichever network AdHelper.networkAd
 * reports as selected in the app's shared preferences. onCreate reads that network name, takes the
 * matching ad ids from the same preferences, and sets up that network's banner, native ad and
 * interstitial. onBackPressed shows the interstitial if it is ready, then lets the activity close.
 * The lifecycle overrides forward pause and resume to IronSource and destroy the ad objects that
 * were created. The activity itself is the listener for MoPub interstitial and banner events.
 */
package org.calvilor.tipschat.sections

import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat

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

class Section4 : AppCompatActivity(), MoPubInterstitial.InterstitialAdListener,
    MoPubView.BannerAdListener {
    /**
     * At most one of these interstitials is set, the one for the selected network, and only when
     * the interstitialCycle check in onCreate passes; onBackPressed reads it back to decide
     * whether to show it.
     */
    private var adMobInterstitial: InterstitialAd? = null
    private var moPubInterstitial: MoPubInterstitial? = null
    private var facebookInterstitial: com.facebook.ads.InterstitialAd? = null

    /**
     * Created only in the AdMob or Facebook branch and released in onDestroy; both stay null for
     * any other network.
     */
    private var adMobBanner: AdView? = null
    private var facebookBanner: com.facebook.ads.AdView? = null

    /**
     * adMobNative is assigned from the showNative callback rather than a return value, so it stays
     * null until a native ad is delivered; onDestroy calls it with ?. for that reason.
     */
    private var adMobNative: UnifiedNativeAd? = null
    private var facebookNativeBanner: com.facebook.ads.NativeBannerAd? = null

    /**
     * The MoPub SDK init listener reads this field when it fires, so loadAd only runs if the view
     * has been assigned by then; while it is null the ?. call does nothing.
     */
    private var moPubView: MoPubView? = null

    /**
     * Assigned in onCreate before any other use; onBackPressed reads it again to repeat the
     * interstitialCycle check.
     */
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Holds the network name that each when block matches on; null means onCreate sets up no ads
     * and onBackPressed matches no branch.
     */
    private var adNetwork: String? = null

    /**
     * Non-null only after the IronSource branch runs, so onResume, onPause and onDestroy use it as
     * the sign that the IronSource SDK is in use.
     */
    private var ironSourceBanner: IronSourceBannerLayout? = null
    private var ironSourceBannerContainer: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_section4)

        // show text
        val textContent = getString(R.string.text_4)
        // The string resource holds HTML markup; it is trimmed so leading or trailing whitespace
        // is removed before parsing, then parsed in legacy mode.
        val textView: TextView = findViewById(R.id.text_view)
        textView.text = HtmlCompat.fromHtml(textContent.trim(), HtmlCompat.FROM_HTML_MODE_LEGACY)

        // justify text
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            // Inter-word justification exists only on API 26 and later; older devices keep the
            // default alignment.
            textView.justificationMode = android.text.Layout.JUSTIFICATION_MODE_INTER_WORD

        // get sharedPreferences
        sharedPreferences = getSharedPreferences(getString(R.string.sp_key), MODE_PRIVATE)

        // get selected ad network
        adNetwork = AdHelper.networkAd(sharedPreferences)

        // With no network selected, the activity shows only the text.
        if (adNetwork != null) {
            // Each id read with !! throws NullPointerException when its key is missing, and
            // getApplicationInfo can also throw; the catch below handles all of these, so any ads
            // set up before the failure remain in place.
            try {
                when (adNetwork) {
                    "AdMob" -> { // AdMob

                        // get ad ids
                        val appId = sharedPreferences.getString("ADMOB_APP_ID", null)!!
                        val bannerId = sharedPreferences.getString("ADMOB_BANNER_ID", null)!!
                        val nativeId = sharedPreferences.getString("ADMOB_NATIVE_ID", null)!!

                        val appInfo: ApplicationInfo = packageManager.getApplicationInfo(
                            packageName,
                            PackageManager.GET_META_DATA
                        )
                        // metaData is the Bundle returned by getApplicationInfo with
                        // GET_META_DATA; it is null when the manifest declares no meta-data, and
                        // the NullPointerException that follows is caught below.
                        appInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", appId)

                        val adMobBannerContainer: LinearLayout = findViewById(R.id.admob_banner)
                        val adMobNativeContainer: TemplateView = findViewById(R.id.admob_native)

                        adMobBanner = AdMobAdHelper.showBanner(this, adMobBannerContainer, bannerId)
                        // The native ad arrives later through this callback, so adMobNative is
                        // filled in asynchronously.
                        AdMobAdHelper.showNative(this, adMobNativeContainer, nativeId) { adMobNative = it }

                        // The interstitial is requested only when interstitialCycle is below
                        // AdHelper.interactionsNB, the same test onBackPressed applies before
                        // showing it; for example, with interactionsNB of 3, a cycle of 2 loads an
                        // ad and a cycle of 3 leaves the field null.
                        if (AdHelper.interstitialCycle(sharedPreferences) < AdHelper.interactionsNB) {
                            val interstitialId =
                                sharedPreferences.getString("ADMOB_INTERSTITIAL_ID", null)!!
                            adMobInterstitial =
                                AdMobAdHelper.getInterstitial(this, interstitialId)
                        }
                    }
                    "MoPub" -> { // MoPub

                        // get moPub banner id
                        val bannerId = sharedPreferences.getString("MOPUB_BANNER_ID", null)!!

                        // initialize the SDK
                        val sdkInitializationListener: SdkInitializationListener =
                            object : SdkInitializationListener {
                                override fun onInitializationFinished() {
                                    moPubView?.loadAd()
                                    Log.d("MoPub", "MoPub SDK Initialized")
                                }
                            }
                        // The banner id doubles as the ad unit given to SDK initialization, with
                        // debug logging and legitimate interest disallowed.
                        val sdkConfiguration: SdkConfiguration =
                            SdkConfiguration.Builder(bannerId)
                                .withLogLevel(MoPubLog.LogLevel.DEBUG)
                                .withLegitimateInterestAllowed(false)
                                .build()
                        // The banner is not loaded here: loadAd runs only in
                        // onInitializationFinished, using whatever moPubView holds at that time.
                        MoPub.initializeSdk(
                            this,
                            sdkConfiguration,
                            sdkInitializationListener
                        )

                        // init ad view
                        this.moPubView = findViewById(R.id.moPubView)
                        // Setting the ad unit id and the listener here, before initialization
                        // completes and loadAd is called, lets the first load use this unit and
                        // report back to this activity.
                        this.moPubView?.adUnitId = bannerId
                        this.moPubView?.setBannerAdListener(this)

                        if (AdHelper.interstitialCycle(sharedPreferences) < AdHelper.interactionsNB) {
                            val interstitialId = sharedPreferences.getString("MOPUB_INTERSTITIAL_ID", null)!!
                            moPubInterstitial = MoPubInterstitial(this, interstitialId)
                            // The listener is attached before load() so that load results reach
                            // the onInterstitial callbacks below.
                            moPubInterstitial?.setInterstitialAdListener(this)
                            // Fetch an interstitial ad.
                            moPubInterstitial?.load()
                        }
                    }
                    "AdMob-Facebook" -> {}
                    "Facebook" -> { // Facebook
                        // get ad view
                        val facebookBannerContainer: LinearLayout = findViewById(R.id.facebook_banner)
                        val facebookNativeBannerContainer: com.facebook.ads.NativeAdLayout = findViewById(R.id.facebook_native_banner)

                        // get ad ids
                        val bannerId = sharedPreferences.getString("FACEBOOK_BANNER_ID", null)!!
                        val nativeBannerId = sharedPreferences.getString("FACEBOOK_NATIVE_BANNER_ID", null)!!

                        // The helpers return the created ad objects so that onDestroy can release
                        // them.
                        facebookBanner = FacebookAdHelper.showBanner(this, facebookBannerContainer, bannerId)
                        facebookNativeBanner = FacebookAdHelper.showNativeBanner(this, facebookNativeBannerContainer, nativeBannerId)

                        if (AdHelper.interstitialCycle(sharedPreferences) < AdHelper.interactionsNB) {
                            val interstitialId = sharedPreferences.getString("FACEBOOK_INTERSTITIAL_ID", null)!!
                            facebookInterstitial = FacebookAdHelper.getInterstitial(this, interstitialId)
                        }
                    }
                    "IronSource" -> {
                        val appKey = sharedPreferences.getString("IRONSOURCE_APPKEY", null)!!
                        // The SDK is initialized with the app key before the banner is created and
                        // before either ad type is loaded.
                        IronSource.init(this, appKey)

                        ironSourceBanner = IronSource.createBanner(this, ISBannerSize.BANNER)
                        ironSourceBannerContainer = findViewById(R.id.ironSourceBanner)

                        // The banner is added to its container at once, but the container is made
                        // visible only in onBannerAdLoaded.
                        ironSourceBannerContainer?.addView(ironSourceBanner)

                        ironSourceBanner?.setBannerListener(object : BannerListener {
                            override fun onBannerAdLoaded() {
                                // make the container visible once the banner is ready to be shown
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
                        // The listener is set before loadBanner, so the loaded callback cannot
                        // fire before onBannerAdLoaded is attached.
                        IronSource.loadBanner(ironSourceBanner)

                        // This interstitial listener is registered on the IronSource SDK itself
                        // rather than on an ad object, and the load below runs without the
                        // interstitialCycle check; onBackPressed still applies that check before
                        // showing.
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

                        IronSource.loadInterstitial()
                    }
                }
            } catch (e: Exception) {
                // After logging, onCreate returns normally, so the activity stays open with its
                // text and any ads set up before the exception.
                Log.i("test55", e.toString())
                e.printStackTrace()
            }
        }
    }

    /**
     * At most one interstitial is shown, and only when the interstitialCycle test passes and the
     * selected network reports the ad as ready; super.onBackPressed runs in every case, so the ad
     * never holds back closing the activity.
     */
    override fun onBackPressed() {
        if (AdHelper.interstitialCycle(sharedPreferences) < AdHelper.interactionsNB) {
            when (adNetwork) {
                "AdMob" -> { // AdMob
                    if (adMobInterstitial?.isLoaded == true) {
                        adMobInterstitial!!.show()
                        // The interaction count is reset only after an ad is actually shown; if
                        // the ad is not ready yet, the count is left as it was.
                        AdHelper.resetInteractionsNB()
                    }
                }
                "MoPub" -> { // MoPub
                    if (moPubInterstitial?.isReady == true) {
                        moPubInterstitial?.show()
                        AdHelper.resetInteractionsNB()
                    }
                }
                "Facebook" -> { // Facebook
                    if (facebookInterstitial?.isAdLoaded == true) {
                        facebookInterstitial!!.show()
                        AdHelper.resetInteractionsNB()
                    }
                }
                "IronSource" -> {
                    // IronSource readiness is read from the SDK's static state, since no
                    // interstitial object is kept in a field for it.
                    if (IronSource.isInterstitialReady()) {
                        IronSource.showInterstitial()
                        AdHelper.resetInteractionsNB()
                    }
                }
            }
        }
        super.onBackPressed()
    }

    /**
     * IronSource receives resume and pause only when its banner was created in onCreate.
     */
    override fun onResume() {
        super.onResume()
        if (ironSourceBanner != null)
            IronSource.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        if (ironSourceBanner != null)
            IronSource.onPause(this)
    }

    /**
     * Every ad reference here is null unless its network's branch created it, so each release call
     * uses ?. or let.
     */
    override fun onDestroy() {
        adMobBanner?.destroy()
        adMobNative?.destroy()

        facebookBanner?.destroy()
        facebookNativeBanner?.destroy()
        facebookInterstitial?.destroy()

        ironSourceBanner?.let { IronSource.destroyBanner(it) }
        // The ads are released before super.onDestroy so that they are gone before the activity
        // finishes tearing down.
        super.onDestroy()
    }

    /* Mo-Pub on interstitial ad loaded */
    override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
        // The MoPub interstitial callbacks only log; the ad is shown from onBackPressed, which
        // checks isReady.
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

    /* Mo-Pub on banner ad loaded */
    override fun onBannerLoaded(banner: MoPubView) {
        // The banner view is made visible only once an ad has loaded.
        moPubView?.visibility = View.VISIBLE
        Log.i("moPub_ad", "onBannerLoaded")
    }

    /**
     * On failure the view keeps the visibility it was given in the layout.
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
