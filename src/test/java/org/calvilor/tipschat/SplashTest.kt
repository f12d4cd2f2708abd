/*
 * Robolectric tests of the splash screen, MainActivity, against a real local HTTP config server
 * that serves files from a temporary folder. Before each test the server starts on a free port,
 * and the tipschat.endpoint property points the app at the file for a fixed id. After each test
 * both are undone. runSplash drives the main looper until the splash finishes. The tests check the
 * final progress, the next screen, a single fetch across a recreate and which fetched ad settings
 * are stored.
 */
package org.calvilor.tipschat

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.sun.net.httpserver.HttpServer
import configserver.ConfigServer
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    /**
     * A fresh folder for each test, so a served file never leaks into the next test.
     */
    @get:Rule val folder = TemporaryFolder()
    private lateinit var server: HttpServer
    private lateinit var prefs: SharedPreferences
    private val id = "00000000-0000-0000-0000-000000000000"

    @Before
    fun startServer() {
        server = ConfigServer.start(0, folder.root.toPath())
        System.setProperty("tipschat.endpoint", "http://127.0.0.1:${server.address.port}/ad/$id")
        val context = RuntimeEnvironment.getApplication()
        prefs = context.getSharedPreferences(context.getString(R.string.sp_key), Context.MODE_PRIVATE)
    }

    @After
    fun stopServer() {
        // Cleared so that later tests do not fetch from this stopped server.
        System.clearProperty("tipschat.endpoint")
        server.stop(0)
    }

    /**
     * The server is expected to answer the endpoint's id with this file.
     */
    private fun serve(json: String) = folder.newFile("$id.json").writeText(json)

    /** Runs the main looper, as the main thread would, until the splash finishes. */
    private fun runSplash(controller: ActivityController<MainActivity>): MainActivity {
        val activity = controller.get()
        // The 30-second limit makes a splash that never finishes fail its assertions instead of
        // hanging the run.
        val deadline = System.currentTimeMillis() + 30_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives the background fetch real time, since idle() runs only what is
            // already posted.
            Thread.sleep(10)
        }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun firstRunCountsToHundredIgnoresBackAndOpensPolicy() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Back during the splash is expected to be ignored.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        runSplash(controller)
        assertEquals("100%", activity.findViewById<TextView>(R.id.txtProgress).text.toString())
        // Progress 100 means the count ran to its end before the next screen opened.
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.progressBar).progress)
        assertEquals(Policy::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun acceptedPolicyOpensStartActivity() {
        prefs.edit().putBoolean("IS_POLICY_ACCEPTED", true).commit()
        val activity = runSplash(Robolectric.buildActivity(MainActivity::class.java).setup())
        assertEquals(StartActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun recreatedSplashFetchesOnceAndOpensTheNextScreenOnce() {
        val hits = AtomicInteger()
        // Counts every hit and answers 404 with no body, so the fetch fails and stores nothing.
        server.createContext("/counted") { hits.incrementAndGet(); it.sendResponseHeaders(404, -1); it.close() }
        System.setProperty("tipschat.endpoint", "http://127.0.0.1:${server.address.port}/counted")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val first = controller.get()
        // recreate() replaces the first activity with a second one. Setting pStatus to 101 on both
        // cuts their counts short.
        controller.recreate()
        first.pStatus = 101
        controller.get().pStatus = 101
        runSplash(controller)
        Thread.sleep(300)
        // Two activities but only one request, so the recreated splash must not fetch again.
        assertEquals(1, hits.get())
        assertEquals(Policy::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        // nextStartedActivity removes what it returns. A null on the second read means the first
        // activity started the policy screen exactly once.
        assertNull(shadowOf(first).nextStartedActivity)
    }

    /** Serves the settings, lets the splash fetch them, then cuts its count short. */
    private fun fetch(settings: Map<String, Any>) {
        serve(JSONObject(settings).toString())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val deadline = System.currentTimeMillis() + 10_000
        // Waits in real time, for up to 10 seconds, for the background fetch to store AD_NETWORK
        // before cutting the count short.
        while (!prefs.contains("AD_NETWORK") && System.currentTimeMillis() < deadline) Thread.sleep(10)
        controller.get().pStatus = 101
        runSplash(controller)
    }

    private fun assertFetchStores(network: String, ids: Map<String, String>) {
        // A cycle of 3 differs from the defaults, so its storage can be seen.
        fetch(ids + mapOf("AD_NETWORK" to network, "INTERSTITIAL_CYCLE" to 3))
        // The preferences must equal exactly what was served. Nothing extra may be stored, and the
        // cycle must be kept as an Int.
        assertEquals(ids + mapOf("AD_NETWORK" to network, "INTERSTITIAL_CYCLE" to 3), prefs.all)
    }

    private val adMob = mapOf("ADMOB_APP_ID" to "app", "ADMOB_BANNER_ID" to "banner",
        "ADMOB_NATIVE_ID" to "native", "ADMOB_INTERSTITIAL_ID" to "interstitial")
    private val facebook = mapOf("FACEBOOK_BANNER_ID" to "fb-banner",
        "FACEBOOK_INTERSTITIAL_ID" to "fb-interstitial", "FACEBOOK_NATIVE_BANNER_ID" to "fb-native")

    @Test
    fun fetchStoresAdMobSettings() = assertFetchStores("AdMob", adMob)

    @Test
    fun fetchStoresFacebookSettings() = assertFetchStores("Facebook", facebook)

    @Test
    fun fetchStoresMoPubSettings() =
        assertFetchStores("MoPub", mapOf("MOPUB_BANNER_ID" to "mp-banner", "MOPUB_INTERSTITIAL_ID" to "mp-interstitial"))

    @Test
    fun fetchStoresIronSourceSettings() = assertFetchStores("IronSource", mapOf("IRONSOURCE_APPKEY" to "key"))

    @Test
    fun fetchStoresBothNetworksForAdMobFacebook() = assertFetchStores("AdMob-Facebook", adMob + facebook)

    @Test
    fun unknownNetworkMissingKeyOrNoAnswerStoresNothingNew() {
        val before = mapOf("AD_NETWORK" to "AdMob", "INTERSTITIAL_CYCLE" to 2)
        for (settings in listOf(mapOf("AD_NETWORK" to "Other", "INTERSTITIAL_CYCLE" to 7, "ADMOB_APP_ID" to "x"),
                mapOf("AD_NETWORK" to "Facebook", "INTERSTITIAL_CYCLE" to 7, "FACEBOOK_BANNER_ID" to "x"), null)) {
            prefs.edit().clear().putString("AD_NETWORK", "AdMob").putInt("INTERSTITIAL_CYCLE", 2).commit()
            // Deletes the last case's file so that in the null case the server has no file to
            // serve.
            folder.root.listFiles()!!.forEach { it.delete() }
            settings?.let { serve(JSONObject(it).toString()) }
            // There is no pStatus cut here, because AD_NETWORK is already stored and cannot show
            // when the fetch has ended. So the splash runs its full count.
            runSplash(Robolectric.buildActivity(MainActivity::class.java).setup())
            assertEquals(before, prefs.all)
        }
    }
}
