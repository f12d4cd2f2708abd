/*
 * Shows one text screen of the app: a string resource rendered as justified HTML, with ads from a
 * single network that networkAd picks from the shared preferences. onCreate stores that network
 * name in adNetwork and runs the matching branch. The branch reads its ad unit ids from the same
 * preferences and fills the layout's banner or native slots. The AdMob, MoPub and Facebook
 * branches also load an interstitial when interstitialCycle is below interactionsNB. onBackPressed
 * later uses adNetwork and the stored interstitial to show an ad before leaving, and the lifecycle
 * overrides forward resume, pause and destroy to whichever ad objects were created.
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
import org.calvilor.tipschat.helpers.AdHelper.Companion.interactionsNB
import org.calvilor.tipschat.helpers.AdHelper.Companion.interstitialCycle
import org.calvilor.tipschat.helpers.AdHelper.Companion.networkAd
import org.calvilor.tipschat.helpers.AdHelper.Companion.resetInteractionsNB
import org.calvilor.tipschat.helpers.AdMobAdHelper
import org.calvilor.tipschat.helpers.FacebookAdHelper

/**
 * The activity is its own MoPub listener, so the MoPub banner and interstitial events arrive in
 * the override methods at the end of this class.
 */
class Section5 : AppCompatActivity(), MoPubInterstitial.InterstitialAdListener,
    MoPubView.BannerAdListener {
    /**
     * Assigned in onCreate before networkAd reads it; onBackPressed reads it again to repeat the
     * interstitial check.
     */
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * The ad fields stay null unless the matching branch of onCreate reached their assignment,
     * which is why onDestroy and onBackPressed null-check each one.
     */
    private var adMobBanner: AdView? = null
    private var adMobNative: UnifiedNativeAd? = null
    private var adMobInterstitial: InterstitialAd? = null

    private var moPubView: MoPubView? = null
    private var moPubInterstitial: MoPubInterstitial? = null

    private var ironSourceBanner: IronSourceBannerLayout? = null
    private var ironSourceBannerContainer: LinearLayout? = null

    private var facebookBanner: com.facebook.ads.AdView? = null
    private var facebookNativeBanner: NativeBannerAd? = null
    private var facebookInterstitial: com.facebook.ads.InterstitialAd? = null


    /**
     * The network name chosen in onCreate; null means no ad branch ran, and an unmatched name
     * makes onBackPressed show nothing.
     */
    private var adNetwork: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_section5)
        val textView = findViewById<TextView>(R.id.text_view)
        // The resource is trimmed before HTML parsing, so leading or trailing whitespace does not
        // become blank space in the text view.
        val text = getString(R.string.text_5).trim()
        // Inter-word justification exists only from API 26 (O); older devices keep the view's
        // default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            textView.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
        }
        textView.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // This must run before networkAd on the next line, because the network choice and every ad
        // id come from these preferences.
        sharedPreferences =
            getSharedPreferences(getString(R.string.sp_key), Context.MODE_PRIVATE)

        adNetwork = networkAd(sharedPreferences)
        // With no network name the screen shows only the text and creates no ad objects.
        if (adNetwork != null) {
            // Each !! throws a NullPointerException when its preference key is missing; the catch
            // below logs it and skips the rest of that branch, so the text stays and any ads
            // already started keep running.
            try {
                when (adNetwork) {
                    "AdMob" -> {
                        //AdMob
                        val appId: String =
                            sharedPreferences.getString("ADMOB_APP_ID", null)!!
                        val bannerId: String = sharedPreferences.getString("ADMOB_BANNER_ID", null)!!
                        val nativeId: String = sharedPreferences.getString("ADMOB_NATIVE_ID", null)!!
                        val appInfo: ApplicationInfo = packageManager
                            .getApplicationInfo(
                                packageName,
                                PackageManager.GET_META_DATA
                            )
                        // Puts the app id under the meta-data key the AdMob SDK reads. If the
                        // manifest has no meta-data, metaData is null and the catch below
                        // handles it.
                        appInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", appId)

                        val bannerAdMob = findViewById<LinearLayout>(R.id.admob_banner)
                        val nativeAdMob = findViewById<TemplateView>(R.id.admob_native)
                        // showBanner returns the AdView, which is kept so onDestroy can destroy
                        // it.
                        adMobBanner = AdMobAdHelper.showBanner(this@Section5, bannerAdMob, bannerId)
                        // The native ad arrives through the callback, possibly later, and is
                        // stored only so onDestroy can release it.
                        AdMobAdHelper.showNative(this@Section5, nativeAdMob, nativeId) { adMobNative = it }
                        // Example: a cycle value of 2 against interactionsNB of 3 passes (2 < 3)
                        // and loads an interstitial; at 3 nothing is loaded.
                        if (interstitialCycle(sharedPreferences) < interactionsNB) {
                            val adMobInterstitialId: String? = sharedPreferences.getString("ADMOB_INTERSTITIAL_ID", null)
                            adMobInterstitial = AdMobAdHelper.getInterstitial(this@Section5, adMobInterstitialId!!)
                        }
                    }
                    "MoPub" -> {
                        //MoPub
                        val moPubBannerId: String? = sharedPreferences.getString("MOPUB_BANNER_ID", null)
                        // The SDK is configured with the banner id, and the log level is set to
                        // DEBUG.
                        val sdkConfiguration: SdkConfiguration =
                            SdkConfiguration.Builder(moPubBannerId!!)
                                .withLogLevel(MoPubLog.LogLevel.DEBUG)
                                .withLegitimateInterestAllowed(false).build()
                        val sdkInitializationListener: SdkInitializationListener =
                            object : SdkInitializationListener {
                                // The banner load waits for SDK initialization; because of ?.,
                                // nothing loads if moPubView has not been assigned when this runs.
                                override fun onInitializationFinished() {
                                    moPubView?.loadAd()
                                    Log.d("MoPub", "MoPub SDK Initialized")
                                }
                            }
                        MoPub.initializeSdk(this, sdkConfiguration, sdkInitializationListener)

                        moPubView = findViewById(R.id.moPubView)
                        // The ad unit id and listener are set here, before loadAd runs in the
                        // initialization callback.
                        moPubView?.setAdUnitId(moPubBannerId)
                        moPubView?.bannerAdListener = this@Section5

                        if (interstitialCycle(sharedPreferences) < interactionsNB) {
                            val moPubInterstitialId: String? = sharedPreferences.getString("MOPUB_INTERSTITIAL_ID", null)
                            // The listener is attached before load(), so the load callbacks reach
                            // this activity.
                            moPubInterstitial = MoPubInterstitial(this, moPubInterstitialId!!)
                            moPubInterstitial?.interstitialAdListener = this
                            moPubInterstitial?.load()
                        }
                    }
                    "IronSource" -> {
                        //IronSource
                        val appKey: String = sharedPreferences.getString("IRONSOURCE_APPKEY", null)!!
                        // The SDK is initialized with the app key before the banner is created and
                        // loaded.
                        IronSource.init(this, appKey)

                        ironSourceBanner = IronSource.createBanner(this, ISBannerSize.BANNER)
                        ironSourceBannerContainer = findViewById(R.id.ironSourceBanner)
                        // The banner sits inside this container, which onBannerAdLoaded makes
                        // visible only after a successful load.
                        ironSourceBannerContainer?.addView(ironSourceBanner)
                        ironSourceBanner?.bannerListener = (object : BannerListener {
                            override fun onBannerAdLoaded() {
                                ironSourceBannerContainer?.visibility = View.VISIBLE
                            }

                            override fun onBannerAdLoadFailed(p0: IronSourceError?) {
                                Log.i("test55", "p0")
                            }

                            override fun onBannerAdClicked() {}
                            override fun onBannerAdScreenPresented() {}
                            override fun onBannerAdScreenDismissed() {}
                            override fun onBannerAdLeftApplication() {}

                        })
                        IronSource.loadBanner(ironSourceBanner)

                        // A single global listener that only logs; onBackPressed checks readiness
                        // through IronSource.isInterstitialReady instead of these callbacks.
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
                        // Unlike the other branches, this interstitial load is not gated by
                        // interstitialCycle, but onBackPressed still applies that check before
                        // showing it.
                        IronSource.loadInterstitial()
                    }
                    "Facebook" -> {
                        val facebookBannerContainer = findViewById<LinearLayout>(R.id.facebook_banner)
                        val facebookNativeBannerContainer =
                            findViewById<NativeAdLayout>(R.id.facebook_native_banner)
                        val facebookBannerId: String = sharedPreferences.getString("FACEBOOK_BANNER_ID", null)!!
                        val facebookNativeBannerId: String =
                            sharedPreferences.getString("FACEBOOK_NATIVE_BANNER_ID", null)!!
                        // Both returned ad objects are kept so onDestroy can destroy them.
                        facebookBanner = FacebookAdHelper.showBanner(this, facebookBannerContainer, facebookBannerId)
                        facebookNativeBanner = FacebookAdHelper.showNativeBanner(this, facebookNativeBannerContainer,
                            facebookNativeBannerId)
                        if (interstitialCycle(sharedPreferences) < interactionsNB) {
                            val facebookInterstitialId: String =
                                sharedPreferences.getString("FACEBOOK_INTERSTITIAL_ID", null)!!
                            facebookInterstitial =
                                FacebookAdHelper.getInterstitial(this, facebookInterstitialId)
                        }
                    }
                    "AdMob-Facebook" -> {}
                }
            } catch (e: Exception) {
                // Exceptions from any branch end here: they are logged and printed, and onCreate
                // returns normally.
                Log.i("test55", e.toString())
                e.printStackTrace()
            }
        }
    }

    override fun onBackPressed() {
        // The check from onCreate is repeated, and only the interstitial of the chosen network is
        // considered.
        if (interstitialCycle(sharedPreferences) < interactionsNB) {
            when (adNetwork) {
                "AdMob" -> if (adMobInterstitial != null && adMobInterstitial!!.isLoaded) {
                    adMobInterstitial?.show()
                    // The reset is called only after an ad was actually shown.
                    resetInteractionsNB()
                }
                "MoPub" -> if (moPubInterstitial != null && moPubInterstitial!!.isReady) {
                    moPubInterstitial?.show()
                    resetInteractionsNB()
                }
                "IronSource" -> if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial()
                    resetInteractionsNB()
                }
                "Facebook" -> if (facebookInterstitial != null && facebookInterstitial!!.isAdLoaded) {
                    facebookInterstitial!!.show()
                    resetInteractionsNB()
                }
            }
        }
        // The back navigation runs in every case, whether or not an interstitial was shown.
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // ironSourceBanner is non-null only if the IronSource branch reached createBanner, so the
        // SDK gets lifecycle calls only when it was set up.
        if (ironSourceBanner != null) IronSource.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        if (ironSourceBanner != null) IronSource.onPause(this)
    }

    override fun onDestroy() {
        // The ad objects are released before super.onDestroy; MoPub objects are not destroyed
        // here.
        if (adMobBanner != null) adMobBanner!!.destroy()
        if (adMobNative != null) adMobNative!!.destroy()
        if (facebookBanner != null) facebookBanner!!.destroy()
        if (facebookNativeBanner != null) facebookNativeBanner!!.destroy()
        if (facebookInterstitial != null) facebookInterstitial!!.destroy()
        if (ironSourceBanner != null) IronSource.destroyBanner(ironSourceBanner)
        super.onDestroy()
    }

    //moPubInterstitial
    override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
        // The MoPub interstitial callbacks only log; whether an ad is shown depends on isReady in
        // onBackPressed.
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

    //moPubBanner
    override fun onBannerLoaded(banner: MoPubView) {
        // The banner view is made visible once an ad has loaded.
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
