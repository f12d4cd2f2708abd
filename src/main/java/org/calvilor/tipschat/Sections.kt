/*
 * Shows the screen that lists the tip sections, links each numbered button to its section
 * activity, and then sets up ads from the one network that AdHelper picks from shared preferences.
 * onCreate does all the setup. It wires the buttons first, then runs one when branch per network
 * that reads ad unit IDs from preferences, builds banners or native ads, and loads an interstitial
 * once enough interactions have been counted. The ad objects are kept in fields so onDestroy can
 * release them. The activity itself listens for MoPub banner and interstitial events, which mostly
 * just log.
 */
package org.calvilor.tipschat

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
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
import org.calvilor.tipschat.helpers.AdHelper
import org.calvilor.tipschat.helpers.AdMobAdHelper
import org.calvilor.tipschat.helpers.FacebookAdHelper

/**
 * Implements the MoPub listener interfaces itself, so the banner and interstitial created in the
 * MoPub branch report back to the methods at the end of this class.
 */
class Sections : AppCompatActivity(), MoPubInterstitial.InterstitialAdListener, MoPubView.BannerAdListener {

    /**
     * Each ad field stays null unless the branch for its network ran and got that far; the safe
     * calls in onDestroy skip the ones that were never set.
     */
    private var adMobInterstitial: InterstitialAd? = null
    private var adMobBanner: AdView? = null
    private var facebookInterstitial: com.facebook.ads.InterstitialAd? = null
    private var facebookBanner: com.facebook.ads.AdView? = null
    private var facebookNativeBanner: NativeBannerAd? = null
    private var adMobNative: UnifiedNativeAd? = null
    private var moPubInterstitial: MoPubInterstitial? = null
    private var moPubView: MoPubView? = null
    private var ironSourceBanner: IronSourceBannerLayout? = null
    private var ironSourceBannerContainer: LinearLayout? = null

    /**
     * Holds the network name from AdHelper.networkAd, which is matched against the exact strings
     * in the when below, so any other value sets up no ads.
     */
    private var adNetwork: String? = null
    private lateinit var sharedPreferences: SharedPreferences



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sections)

        val root = findViewById<LinearLayout>(R.id.sectionLayout)
        // Every child of the section layout counts as a possible button, so the indices run from 1
        // to childCount inclusive.
        val count = root.childCount
        val backgroundsArray = listOf(R.drawable.gradient_amber, R.drawable.gradient_green, R.drawable.gradient_purple, R.drawable.gradient_blue, R.drawable.gradient_red, R.drawable.gradient_magenta, R.drawable.gradient_pink)
        var backgroundsIterator = backgroundsArray.listIterator()
        for (i in 1..count) {
            try {
                if (!backgroundsIterator.hasNext()) {
                backgroundsIterator = backgroundsArray.listIterator()}
                // Builds the id name from the index, so i = 3 gives button_section_3. If no such
                // id exists, getIdentifier returns 0, findViewById yields null and the cast
                // throws; the catch below logs it and the loop moves on to the next index.
                val button = findViewById<View>(resources.getIdentifier("button_section_" + i, "id", packageName)) as Button
                button.setBackgroundResource(R.color.buttons_color)

                // Section classes are found by name, so button 3 opens
                // org.calvilor.tipschat.sections.Section3. A missing class throws
                // ClassNotFoundException, which leaves that button without a click listener.
                val sectionClass = Class.forName("org.calvilor.tipschat.sections.Section$i")
                val intent = Intent(this, sectionClass)

                // The intent is built once per button and captured here. Each click first bumps
                // the shared interaction counter that the interstitial checks below compare
                // against, then opens the section.
                button.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            AdHelper.incrementInteractionsNB()
                            startActivity(intent)
                        }
                    })
            } catch(e: Exception) {
                Log.i("test55", e.toString())
                e.printStackTrace()
            }
        }

        // Ad settings come from the app's private preferences file, which supplies the network
        // name and every ad unit ID.
        sharedPreferences = getSharedPreferences(getString(R.string.sp_key), Context.MODE_PRIVATE)
        adNetwork= AdHelper.networkAd(sharedPreferences)
        // One try covers all branches. A missing preference makes its !! throw and the catch logs
        // it, while any ads the branch built before that point stay in their fields.
        try {
            when (adNetwork) {
                "AdMob" -> {
                    val admobAppID = sharedPreferences.getString("ADMOB_APP_ID", null)!!
                    val admobBannerID = sharedPreferences.getString("ADMOB_BANNER_ID", null)!!
                    val admobNativeID = sharedPreferences.getString("ADMOB_NATIVE_ID", null)!!
                    packageManager.run {
                        val appInfo: ApplicationInfo = getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                        // Writes the stored AdMob app ID into the application meta-data under the
                        // key the Mobile Ads SDK reads. If the app has no meta-data bundle,
                        // metaData is null and this throws before any AdMob ad is requested.
                        appInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", admobAppID)
                    }
                    val admobBannerContainer = findViewById<LinearLayout>(R.id.admob_banner)
                    val admobNativeView = findViewById<TemplateView>(R.id.admob_native)

                    adMobBanner = AdMobAdHelper.showBanner(this, admobBannerContainer, admobBannerID)
                    // The native ad arrives through this callback, which stores it so onDestroy
                    // can destroy it; if the ad never loads, the field stays null.
                    AdMobAdHelper.showNative(this, admobNativeView, admobNativeID) { adMobNative = it }

                    // An interstitial is only requested once the interaction count passes the
                    // configured cycle, so a cycle of 3 needs at least 4 clicks counted by
                    // AdHelper. The Facebook and MoPub branches use the same check.
                    if (AdHelper.interstitialCycle(sharedPreferences) < AdHelper.interactionsNB) {
                        val admobInterstitialID = sharedPreferences.getString("ADMOB_INTERSTITIAL_ID", null)!!
                        adMobInterstitial = AdMobAdHelper.getInterstitial(this, admobInterstitialID)
                    }
                }

                "Facebook" -> {
                    val facebookBannerContainer = findViewById<LinearLayout>(R.id.facebook_banner)
                    val facebookNativeBannerContainer = findViewById<NativeAdLayout>(R.id.facebook_native_banner)
                    val facebookBannerID = sharedPreferences.getString("FACEBOOK_BANNER_ID", null)!!
                    val facebookNativeBannerID = sharedPreferences.getString("FACEBOOK_NATIVE_BANNER_ID", null)!!

                    facebookBanner = FacebookAdHelper.showBanner(this, facebookBannerContainer, facebookBannerID)
                    facebookNativeBanner = FacebookAdHelper.showNativeBanner(this, facebookNativeBannerContainer, facebookNativeBannerID)

                    if (AdHelper.interstitialCycle(sharedPreferences)< AdHelper.interactionsNB) {
                        val facebookInterstitialID = sharedPreferences.getString("FACEBOOK_INTERSTITIAL_ID", null)!!
                        facebookInterstitial = FacebookAdHelper.getInterstitial(this, facebookInterstitialID)
                    }

                }

                "AdMob-Facebook" -> {
                }

                "MoPub" -> {
                    val moPubBannerID = sharedPreferences.getString("MOPUB_BANNER_ID", null)!!

                    // The SDK is initialized with the banner ad unit ID, with debug logging on and
                    // legitimate interest not allowed.
                    val sdkConfiguration = SdkConfiguration.Builder(moPubBannerID)
                            .withLogLevel(MoPubLog.LogLevel.DEBUG)
                            .withLegitimateInterestAllowed(false)
                            .build()
                    // The banner loads only from this callback, through the field. The view is
                    // looked up and configured just below, so moPubView must be set by the time
                    // initialization finishes, or the safe call skips the load.
                    MoPub.initializeSdk(this, sdkConfiguration, object : SdkInitializationListener {
                        override fun onInitializationFinished() {
                            moPubView?.loadAd()
                            Log.d("MoPub", "MoPub SDK Initialized")
                        }
                    })

                    moPubView = findViewById(R.id.moPubView)
                    moPubView?.setAdUnitId(moPubBannerID)
                    // Banner events go to this activity's onBanner methods, which reveal the view
                    // when an ad loads.
                    moPubView?.setBannerAdListener(this)

                    if (AdHelper.interstitialCycle(sharedPreferences)< AdHelper.interactionsNB) {
                        val moPubInterstitialID = sharedPreferences.getString("MOPUB_INTERSTITIAL_ID", null)!!
                        // Unlike the banner, the interstitial starts loading at once without
                        // waiting for SDK initialization, and its events go to the onInterstitial
                        // methods.
                        moPubInterstitial = MoPubInterstitial(this, moPubInterstitialID)
                        moPubInterstitial?.setInterstitialAdListener(this)
                        moPubInterstitial?.load()
                    }
                }

                "IronSource" -> {
                    val ironSourceAppKey = sharedPreferences.getString("IRONSOURCE_APPKEY", null)!!
                    // IronSource is set up with an app key rather than ad unit IDs, and init runs
                    // before the banner is created and loaded.
                    IronSource.init(this, ironSourceAppKey)

                    ironSourceBanner = IronSource.createBanner(this, ISBannerSize.BANNER)
                    ironSourceBannerContainer = findViewById(R.id.ironSourceBanner)
                    // The banner is added to the container before loading, and the container is
                    // only made visible by onBannerAdLoaded.
                    ironSourceBannerContainer?.addView(ironSourceBanner)
                    ironSourceBanner?.bannerListener = object: BannerListener {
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
                    }
                    IronSource.loadBanner(ironSourceBanner)

                    // The interstitial listener is registered on the IronSource class itself and
                    // only logs each event.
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
                    // This branch loads an interstitial on every creation, without the
                    // interstitialCycle check the other networks use.
                    IronSource.loadInterstitial()
                }
            }
        } catch (e: Exception) {
            Log.i("test55", e.toString())
            e.printStackTrace()
        }
    }
    /**
     * Keeps the default back behaviour; the annotation mirrors the deprecation of the platform
     * method it overrides.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()

    }

    // The ads set up in onCreate are released with the screen, as on the tip screens.
    override fun onDestroy() {
        adMobBanner?.destroy()
        adMobNative?.destroy()
        facebookBanner?.destroy()
        facebookNativeBanner?.destroy()
        facebookInterstitial?.destroy()
        // IronSource banners are released through the static API, and let skips this when the
        // IronSource branch did not create one.
        ironSourceBanner?.let { IronSource.destroyBanner(it) }
        super.onDestroy()
    }

    /**
     * The MoPub interstitial callbacks only log under the moPub_ad tag and change no state in this
     * activity.
     */
    override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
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

    /**
     * Called when a MoPub banner loads successfully; the view is made visible here, so it appears
     * only together with an ad.
     */
    override fun onBannerLoaded(banner: MoPubView) {
        moPubView?.visibility = View.VISIBLE
        Log.i("moPub_ad", "onBannerLoaded")
    }

    /**
     * On failure only the error code is logged, and the banner's visibility is left as it was.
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
