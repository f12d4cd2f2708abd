/*
 * Robolectric tests of the ads on the menu and the six tip screens. Each test stores an ad network
 * and its ids in the app's shared preferences. It then opens screens, runs the main looper and
 * checks which ad containers are visible, what Back does and the interaction count kept in
 * AdHelper. The expected interstitial rule is that Back shows one and resets the count to 0 only
 * when the count is above the stored cycle. In every case Back still finishes the screen.
 */
package org.calvilor.tipschat

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import org.calvilor.tipschat.helpers.AdHelper
import org.calvilor.tipschat.sections.Section1
import org.calvilor.tipschat.sections.Section2
import org.calvilor.tipschat.sections.Section3
import org.calvilor.tipschat.sections.Section4
import org.calvilor.tipschat.sections.Section5
import org.calvilor.tipschat.sections.Section6
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Set in setUp to the same preferences file the app reads, the one named by the sp_key string.
     */
    private lateinit var prefs: SharedPreferences
    private val sections = listOf<Class<out Activity>>(Section1::class.java, Section2::class.java, Section3::class.java,
        Section4::class.java, Section5::class.java, Section6::class.java)
    /** The menu and the six tip screens. */
    private val screens = listOf<Class<out Activity>>(Sections::class.java) + sections
    /**
     * These are all the ad container ids across the networks. visible() keeps this order, so every
     * expected list in these tests must follow it too.
     */
    private val containers = listOf(R.id.admob_banner, R.id.admob_native, R.id.facebook_banner,
        R.id.facebook_native_banner, R.id.moPubView, R.id.ironSourceBanner)

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        prefs = context.getSharedPreferences(context.getString(R.string.sp_key), Context.MODE_PRIVATE)
        // The count lives in AdHelper rather than in a screen, so a count left over by one test
        // would change whether the next test shows an interstitial.
        AdHelper.resetInteractionsNB()
    }

    private fun store(network: String, ids: Map<String, String>) {
        // Every store() sets a cycle of 2, so a count of 3 is above it and an interstitial is due.
        // commit() writes at once, so the screen opened next reads these values.
        val editor = prefs.edit().putString("AD_NETWORK", network).putInt("INTERSTITIAL_CYCLE", 2)
        ids.forEach { (key, value) -> editor.putString(key, value) }
        editor.commit()
    }

    /** Opens the screen and lets the ads answer on the main looper. */
    private fun open(screen: Class<out Activity>): ActivityController<out Activity> {
        val controller = Robolectric.buildActivity(screen).setup()
        // idle() runs every message that is due now, so ad listeners posted during setup have
        // fired before the containers are checked.
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /**
     * Expects every screen's layout to hold all six ids, since a missing view makes findViewById
     * return null and the visibility read throw.
     */
    private fun visible(activity: Activity) =
        containers.filter { activity.findViewById<View>(it).visibility == View.VISIBLE }

    /**
     * On the menu and on each tip screen, with more interactions than the cycle, the network's
     * containers show their ads; on a tip screen Back shows the interstitial and resets the count.
     */
    private fun assertAdsShown(network: String, ids: Map<String, String>, shown: List<Int>) {
        store(network, ids)
        for (screen in screens) {
            // 3 is above the cycle of 2 stored by store(), so Back on a tip screen should show the
            // interstitial.
            AdHelper.interactionsNB = 3
            val activity = open(screen).get()
            assertEquals(screen.simpleName, shown, visible(activity))
            // On the menu, only the containers are checked and Back is not tried.
            if (screen == Sections::class.java) continue
            activity.onBackPressed()
            // A count of 0 shows the interstitial was shown and the count was reset.
            assertEquals(screen.simpleName, 0, AdHelper.interactionsNB)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun adMobShowsBannerNativeAndInterstitial() {
        assertAdsShown("AdMob", mapOf("ADMOB_APP_ID" to "app", "ADMOB_BANNER_ID" to "banner",
            "ADMOB_NATIVE_ID" to "native", "ADMOB_INTERSTITIAL_ID" to "interstitial"),
            listOf(R.id.admob_banner, R.id.admob_native))
    }

    @Test
    fun adMobNativeAdIsKeptOnceLoadedSoItCanBeDestroyed() {
        // No interstitial id is stored, since only the native ad matters here.
        store("AdMob", mapOf("ADMOB_APP_ID" to "app", "ADMOB_BANNER_ID" to "banner", "ADMOB_NATIVE_ID" to "native"))
        for (screen in screens) {
            // Reads the private adMobNative field by reflection. getDeclaredField throws
            // NoSuchFieldException on any screen that does not declare it.
            val field = screen.getDeclaredField("adMobNative").apply { isAccessible = true }
            assertNotNull(screen.simpleName, field.get(open(screen).get()))
        }
    }

    @Test
    fun facebookShowsBannerNativeBannerAndInterstitial() {
        assertAdsShown("Facebook", mapOf("FACEBOOK_BANNER_ID" to "banner", "FACEBOOK_NATIVE_BANNER_ID" to "native",
            "FACEBOOK_INTERSTITIAL_ID" to "interstitial"), listOf(R.id.facebook_banner, R.id.facebook_native_banner))
    }

    @Test
    fun facebookWithoutInterstitialIdStillClosesOnBack() {
        // With no interstitial id stored, Back must still finish each screen. The count must also
        // stay at 3, which shows no interstitial was shown.
        store("Facebook", mapOf("FACEBOOK_BANNER_ID" to "banner", "FACEBOOK_NATIVE_BANNER_ID" to "native"))
        for (screen in sections) {
            AdHelper.interactionsNB = 3
            val activity = open(screen).get()
            activity.onBackPressed()
            assertEquals(screen.simpleName, 3, AdHelper.interactionsNB)
            assertTrue(screen.simpleName, activity.isFinishing)
        }
    }

    @Test
    fun moPubInitialisesThenShowsBannerAndInterstitial() {
        // Cleared first so the count below sees only logs from this test.
        ShadowLog.clear()
        assertAdsShown("MoPub", mapOf("MOPUB_BANNER_ID" to "banner", "MOPUB_INTERSTITIAL_ID" to "interstitial"),
            listOf(R.id.moPubView))
        // Only the six tip screens press Back, since the menu is skipped. So exactly 6
        // onInterstitialShown logs under the moPub_ad tag are expected.
        assertEquals(6, ShadowLog.getLogsForTag("moPub_ad").count { it.msg == "onInterstitialShown" })
    }

    @Test
    fun ironSourceShowsBannerAndInterstitialTakesTapsAndDestroysBannerOnClose() {
        // IronSource needs only its app key, with no per-format ids.
        assertAdsShown("IronSource", mapOf("IRONSOURCE_APPKEY" to "key"), listOf(R.id.ironSourceBanner))
        assertFalse(IronSource.isInterstitialReady())
        for (screen in screens) {
            val controller = open(screen)
            val container = controller.get().findViewById<ViewGroup>(R.id.ironSourceBanner)
            // The screen is expected to have added exactly one banner layout to the container.
            assertEquals(1, container.childCount)
            // What the SDK reports when the banner is tapped.
            (container.getChildAt(0) as IronSourceBannerLayout).bannerListener.run {
                // Calling all four callbacks in turn expects the screen's listener to take each
                // one without throwing.
                onBannerAdClicked(); onBannerAdScreenPresented(); onBannerAdScreenDismissed(); onBannerAdLeftApplication()
            }
            if (screen == Sections::class.java) continue
            // Taking the screen through pause, stop and destroy must remove the banner from its
            // container. Only tip screens get here, because the menu is skipped above.
            controller.pause().stop().destroy()
            assertEquals(screen.simpleName, 0, container.childCount)
        }
    }

    @Test
    fun interstitialOnlyAfterMoreInteractionsThanTheDefaultCycleOfFour() {
        store("AdMob", mapOf("ADMOB_APP_ID" to "app", "ADMOB_BANNER_ID" to "banner", "ADMOB_NATIVE_ID" to "native",
            "ADMOB_INTERSTITIAL_ID" to "interstitial"))
        // With the cycle removed, the screen falls back to its default.
        prefs.edit().remove("INTERSTITIAL_CYCLE").commit()
        // Trace with the default cycle of 4: a count of 4 is not above it, so it stays 4 after
        // Back. A count of 5 is above it, so the interstitial shows and the count becomes 0.
        for ((interactions, after) in listOf(4 to 4, 5 to 0)) {
            AdHelper.interactionsNB = interactions
            open(Section1::class.java).get().onBackPressed()
            assertEquals(after, AdHelper.interactionsNB)
        }
    }

    @Test
    fun adMobFacebookSetsUpNoAds() {
        // Both networks' ids are stored, yet the combined network name is expected to show no
        // container at all.
        store("AdMob-Facebook", mapOf("ADMOB_APP_ID" to "app", "ADMOB_BANNER_ID" to "banner", "ADMOB_NATIVE_ID" to "native",
            "FACEBOOK_BANNER_ID" to "banner", "FACEBOOK_NATIVE_BANNER_ID" to "native"))
        for (screen in screens)
            assertEquals(screen.simpleName, emptyList<Int>(), visible(open(screen).get()))
    }

    @Test
    fun emptyAdIdsLeaveContainersHiddenAndBackShowsNothing() {
        // Every id key is present but set to an empty string.
        val empty = listOf("ADMOB_APP_ID", "ADMOB_BANNER_ID", "ADMOB_NATIVE_ID", "ADMOB_INTERSTITIAL_ID",
            "FACEBOOK_BANNER_ID", "FACEBOOK_NATIVE_BANNER_ID", "FACEBOOK_INTERSTITIAL_ID", "MOPUB_BANNER_ID",
            "MOPUB_INTERSTITIAL_ID", "IRONSOURCE_APPKEY").associateWith { "" }
        // For each network, the test expects no visible container. It also expects Back to finish
        // without an interstitial, leaving the count at 3 even though 3 is above the cycle of 2.
        for (network in listOf("AdMob", "Facebook", "MoPub", "IronSource")) {
            store(network, empty)
            AdHelper.interactionsNB = 3
            val activity = open(Section1::class.java).get()
            assertEquals(network, emptyList<Int>(), visible(activity))
            activity.onBackPressed()
            assertEquals(network, 3, AdHelper.interactionsNB)
            assertTrue(activity.isFinishing)
        }
    }
}
