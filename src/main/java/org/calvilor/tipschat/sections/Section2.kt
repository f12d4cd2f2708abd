/*
 * Shows an HTML text block from a string resource and then sets up banner, native and interstitial
 * ads for the one network named by the string that AdHelper.networkAd reads from the app's shared
 * preferences. onCreate picks the network branch and stores each ad object it creates in a field.
 * onBackPressed switches on the same string and reads those fields to show a ready interstitial
 * before the screen closes, and onDestroy releases them. onResume and onPause pass lifecycle
 * events to IronSource only when its banner exists. The MoPub listener methods only log, except
 * that a loaded banner makes its view visible.
 */
package org.calvilor.tipschat.sections

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.text.LineBreaker
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeBannerAd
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
 * Implements both MoPub listener interfaces so that the MoPub branch of onCreate can pass this
 * activity as the banner and interstitial listener.
 */
class Section2 : AppCompatActivity(), MoPubInterstitial.InterstitialAdListener, MoPubView.BannerAdListener {

    /**
     * Assigned once in onCreate. Its value selects the branch in both onCreate and onBackPressed,
     * so both when blocks must match the same strings; null skips all ad setup and every
     * interstitial.
     */
    private var adNetwork: String? = null

    /**
     * Only the fields of the chosen network become non-null; the others stay null, so the safe
     * calls in onDestroy do nothing for them.
     */
    private var adMobInterstitial: InterstitialAd? = null
    private var adMobBanner: AdView? = null
    private  var adMobNative: UnifiedNativeAd? = null

    /**
     * Non-null only in the MoPub branch, and only when the interstitial cycle was below
     * AdHelper.interactionsNB at creation time.
     */
    private var moPubInterstitial: MoPubInterstitial? = null
    private var moPubView: MoPubView? = null

    private var facebookBanner: com.facebook.ads.AdView? = null
    private var facebookInterstitial: com.facebook.ads.InterstitialAd? = null
    private var facebookNativeBanner: NativeBannerAd? = null

    /**
     * A non-null value here also serves as the flag that forwards onResume and onPause to
     * IronSource.
     */
    private var ironSourceBanner: IronSourceBannerLayout? = null
    private var ironSourceBannerContainer: LinearLayout? = null

    /**
     * Assigned in onCreate before any read; onBackPressed reads it again, which relies on onCreate
     * having run first.
     */
    private lateinit var sharedPreferences: SharedPreferences


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_section2)

        // display HTML content
        val htmlText = getString(R.string.text_2)
        // The text is trimmed before parsing so that leading or trailing whitespace in the
        // resource does not turn into extra blank space.
        findViewById<TextView>(R.id.text_view).apply {
            text = HtmlCompat.fromHtml(htmlText.trim(),HtmlCompat.FROM_HTML_MODE_LEGACY)
            // justificationMode exists on TextView only from API 26 (O), so older devices keep the
            // default alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                justificationMode = LineBreaker.JUSTIFICATION_MODE_INTER_WORD
        }

        //get ad network from sharedPreferences
        sharedPreferences = getSharedPreferences(getString(R.string.sp_key), Context.MODE_PRIVATE)
        adNetwork = AdHelper.networkAd(sharedPreferences)

        // The whole network switch sits inside one try block, so a failure stops ad setup but
        // still leaves the text visible. Such failures include a missing preference key hitting a
        // !!, or a lookup error. Ads created before the failing line stay in place.
        if(adNetwork != null)
            try {
                when(adNetwork){
                    //AdMob
                    "AdMob" -> {
                        // get ids
                        val adMobID = sharedPreferences.getString("ADMOB_APP_ID", null)!!
                        // Each !! throws if its key is absent, which jumps straight to the catch
                        // block below.
                        val adMobBannerID = sharedPreferences.getString("ADMOB_BANNER_ID", null)!!
                        val adMobNativeID = sharedPreferences.getString("ADMOB_NATIVE_ID", null)!!

                        //set App Id to ApplicationInfo object
                        val appInfo: ApplicationInfo = this.packageManager.getApplicationInfo(
                            this.packageName,
                            PackageManager.GET_META_DATA
                        )
                        // ApplicationInfo.metaData is null when the manifest declares no
                        // meta-data; in that case this call throws and is caught below, and no
                        // AdMob ads are set up.
                        appInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", adMobID)

                        //show ads
                        adMobBanner = AdMobAdHelper.showBanner(this,
                            findViewById(R.id.admob_banner), adMobBannerID)
                        // The native ad arrives through the callback rather than as a return
                        // value, so adMobNative stays null until it loads; onDestroy destroys it
                        // only if it has arrived.
                        AdMobAdHelper.showNative(this,
                            findViewById(R.id.admob_native), adMobNativeID) { adMobNative = it }

                        // load an interstitial while the cycle is below the interaction count
                        if(AdHelper.interstitialCycle(sharedPreferences) < AdHelper.interactionsNB){
                            val adMobInterstitialID = sharedPreferences.getString("ADMOB_INTERSTITIAL_ID",
                                null)!!
                            adMobInterstitial = AdMobAdHelper.getInterstitial(this, adMobInterstitialID)
                        }
                    }
                    //moPub
                    "MoPub" -> {
                        // get ids
                        val moPubBannerID = sharedPreferences.getString("MOPUB_BANNER_ID", null)!!

                        //initialize mopub ads
                        val sdkInitializationListener = object : SdkInitializationListener {
                            // moPubView is assigned only after initializeSdk is called. If this
                            // callback ran before that assignment, the safe call would skip
                            // loading the banner.
                            override fun onInitializationFinished() {
                                moPubView?.loadAd()
                                Log.d("MoPub", "MoPub SDK Initialized")
                            }
                        }
                        // The SDK configuration uses the banner ad unit ID as its identifier.
                        val sdkConfiguration = SdkConfiguration.Builder(moPubBannerID)
                            .withLogLevel(MoPubLog.LogLevel.DEBUG)
                            .withLegitimateInterestAllowed(false)
                            .build()
                        MoPub.initializeSdk(this, sdkConfiguration, sdkInitializationListener)

                        // show ads
                        moPubView = findViewById(R.id.moPubView)
                        moPubView?.setAdUnitId(moPubBannerID)
                        // With this activity as listener, a successful load reaches
                        // onBannerLoaded, which makes the view visible.
                        moPubView?.bannerAdListener = this

                        // load an interstitial while the cycle is below the interaction count
                        if(AdHelper.interstitialCycle(sharedPreferences) < AdHelper.interactionsNB){
                            val moPubInterstitialID = sharedPreferences.getString(
                                "MOPUB_INTERSTITIAL_ID", null)!!
                            // Loading starts right away; onBackPressed shows the interstitial only
                            // once isReady reports true.
                            moPubInterstitial = MoPubInterstitial(this, moPubInterstitialID)
                            moPubInterstitial?.interstitialAdListener = this
                            moPubInterstitial?.load()
                        }
                    }
                    //IronSource
                    "IronSource" -> {
                        //initialize IronSource ads
                        val appKey = sharedPreferences.getString("IRONSOURCE_APPKEY", null)!!
                        IronSource.init(this, appKey)

                        // banner
                        ironSourceBanner = IronSource.createBanner(this, ISBannerSize.BANNER)
                        // The banner is created before it is added to its container; the container
                        // becomes visible only when onBannerAdLoaded fires.
                        ironSourceBannerContainer = findViewById(R.id.ironSourceBanner)

                        // add the banner to your containing view
                        ironSourceBannerContainer?.addView(ironSourceBanner)

                        // banner Listeners
                        ironSourceBanner?.bannerListener = object :
                            BannerListener {
                            // Reveals the container, so the banner area appears only after a
                            // successful load.
                            override fun onBannerAdLoaded() {
                                // Called after a banner ad has been successfully loaded
                                ironSourceBannerContainer?.visibility = View.VISIBLE
                            }

                            override fun onBannerAdLoadFailed(error: IronSourceError?) {
                                // Called after a banner has attempted to load an ad
                                // but there was an error
                                Log.i("test55", "p0")
                            }

                            override fun onBannerAdClicked() {
                                // Called after a banner has been clicked
                                Log.i("test55", "onBannerAdClicked")
                            }

                            override fun onBannerAdScreenPresented() {
                                // Called when a banner is about to present a full-screen content
                                Log.i("test55", "onBannerAdScreenPresented")
                            }

                            override fun onBannerAdScreenDismissed() {
                                // Called after a full-screen content has been dismissed
                                Log.i("test55", "onBannerAdScreenDismissed")
                            }

                            override fun onBannerAdLeftApplication() {
                                // Called when a user would be taken out of the application context
                                Log.i("test55", "onBannerAdLeftApplication")
                            }
                        }
                        // The load starts after the listener is attached, so its outcome reaches
                        // the handlers above.
                        IronSource.loadBanner(ironSourceBanner)

                        // interstitial
                        IronSource.setInterstitialListener(object : InterstitialListener {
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
                    //facebook audience
                    "Facebook" -> {
                        val facebookBannerContainer = findViewById<LinearLayout>(R.id.facebook_banner)
                        // Both containers are looked up before the IDs are read, so they stay
                        // local and only the ad objects are kept in fields.
                        val facebookNativeBannerContainer= findViewById<NativeAdLayout>(R.id.facebook_native_banner)

                        // get ids
                        val facebookBannerID = sharedPreferences.getString("FACEBOOK_BANNER_ID", null)!!
                        val facebookNativeBannerID = sharedPreferences.getString("FACEBOOK_NATIVE_BANNER_ID", null)!!

                        //show ads
                        facebookBanner = FacebookAdHelper.showBanner(this,
                            facebookBannerContainer, facebookBannerID)
                        // The returned ad objects are kept so onDestroy can destroy them.
                        facebookNativeBanner = FacebookAdHelper.showNativeBanner(this,
                            facebookNativeBannerContainer, facebookNativeBannerID)

                        // load an interstitial while the cycle is below the interaction count
                        if(AdHelper.interstitialCycle(sharedPreferences) < AdHelper.interactionsNB){
                            val facebookInterstitialID = sharedPreferences.getString(
                                "FACEBOOK_INTERSTITIAL_ID", null)!!
                            // Created only under the same cycle condition as in the AdMob and
                            // MoPub branches.
                            facebookInterstitial = FacebookAdHelper.getInterstitial(this,
                                facebookInterstitialID)
                        }

                    }
                    "AdMob-Facebook" -> {
                        if(adNetwork.equals("AdMob-Facebook") ){

                        }
                    }

                    else -> {

                    }
                }
            } catch(e: Exception) {
                // The exception is written to the log and its stack trace printed, and the
                // activity carries on without ads.
                Log.i("test55", "$e")
                e.printStackTrace()
            }
    }

    /**
     * At most one interstitial is shown, and only when it has finished loading.
     * AdHelper.resetInteractionsNB is called only after a show() call, so a back press with no ad
     * ready leaves the counter alone.
     */
    override fun onBackPressed() {
        // show interstitial ads
        val interstitialCycle = AdHelper.interstitialCycle(sharedPreferences)
        // The cycle is re-read here, so its value may differ from the one seen in onCreate.
        if(interstitialCycle < AdHelper.interactionsNB && adNetwork != null)
            when(adNetwork) {
                "AdMob" -> {
                    //show admob interstitial
                    if(adMobInterstitial != null && adMobInterstitial!!.isLoaded){
                        adMobInterstitial?.show()
                        AdHelper.resetInteractionsNB()
                    }
                }
                "MoPub" -> {
                    //show mopub interstitial
                    if(moPubInterstitial != null && moPubInterstitial!!.isReady){
                        moPubInterstitial?.show()
                        AdHelper.resetInteractionsNB()
                    }
                }
                "IronSource" -> {
                    //show ironsource interstitial
                    if(adNetwork == "IronSource" && IronSource.isInterstitialReady()){
                        IronSource.showInterstitial()
                        AdHelper.resetInteractionsNB()
                    }
                }
                "Facebook" -> {
                    //show facebook interstitial
                    if(facebookInterstitial != null && facebookInterstitial!!.isAdLoaded){
                        facebookInterstitial!!.show()
                        AdHelper.resetInteractionsNB()
                    }
                }

            }
        // Runs on every path, so the back press always goes ahead with its default handling
        // whether or not an ad was shown.
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // IronSource is told about resume only when the IronSource branch created a banner.
        if(ironSourceBanner != null)
            IronSource.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume, so the pause and resume calls stay paired.
        if(ironSourceBanner != null)
            IronSource.onPause(this)
    }

    /**
     * Ad objects are released before super.onDestroy. Each safe call means a network that was not
     * chosen, or an ad that never loaded, is simply skipped.
     */
    override fun onDestroy() {
        adMobBanner?.destroy()
        adMobNative?.destroy()

        facebookBanner?.destroy()
        facebookNativeBanner?.destroy()
        facebookInterstitial?.destroy()

        // IronSource banners are destroyed through the SDK rather than through a method on the
        // layout.
        ironSourceBanner?.let { IronSource.destroyBanner(it) }

        super.onDestroy()
    }


    //moPub
    override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
        // The interstitial has been loaded and is ready to be shown.
        Log.i("moPub_ad", "onInterstitialLoaded")
    }

    /**
     * Only logs the error code; nothing here resets moPubInterstitial, so onBackPressed just finds
     * isReady false.
     */
    override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
        // The interstitial has failed to load.
        Log.i("moPub_ad", "onInterstitialFailed $errorCode")
    }

    /**
     * Only logs; the interaction counter is reset in onBackPressed right after show().
     */
    override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
        // Called when an interstitial has successfully become visible because of
        // a call to {@link MoPubInterstitial#show()}.
        Log.i("moPub_ad", "onInterstitialShown")
    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
        // Called when an interstitial has been clicked.
        Log.i("moPub_ad", "onInterstitialClicked")
    }

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
        // Called after an interstitial has been dismissed.
        Log.i("moPub_ad", "onInterstitialDismissed")
    }

    // banner listener
    override fun onBannerLoaded(banner: MoPubView) {
        // The banner view stays in whatever visibility the layout gives it until this first
        // successful load.
        moPubView?.visibility = View.VISIBLE
        Log.i("moPub_ad", "onBannerLoaded")
    }

    /**
     * A failed load only logs, so the banner keeps its earlier visibility.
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
