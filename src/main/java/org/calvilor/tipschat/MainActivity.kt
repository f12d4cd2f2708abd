/*
 * Shows a splash screen whose progress bar counts from 0 to 100% while a background thread
 * downloads an ad network configuration as JSON and stores it in the app's shared preferences. The
 * fetch and the countdown run on separate threads and neither waits for the other. The countdown
 * posts each step to the main thread and, when done, opens either StartActivity or the Policy
 * screen depending on the IS_POLICY_ACCEPTED flag that Policy writes. Each stored preference key
 * is the same string as the JSON field it came from.
 */
package org.calvilor.tipschat

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import org.calvilor.tipschat.helpers.AdHelper

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * One editor, created in onCreate, collects every value from the config response, and nothing
     * reaches storage until the single apply at the end of a successful parse.
     */
    private lateinit var editorSharedPreferences: SharedPreferences.Editor
    private lateinit var sharedPreferences: SharedPreferences
    lateinit var progressBar: ProgressBar
    lateinit var txtProgress: TextView
    /**
     * Progress value, advanced only by the countdown thread and read by the blocks it posts to the
     * main thread.
     */
    var pStatus = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        sharedPreferences = getSharedPreferences(getString(R.string.sp_key), MODE_PRIVATE)
        editorSharedPreferences = sharedPreferences.edit()

        // Fetch the ad network configuration and store it in the preferences. A splash recreated
        // with saved state (a rotation, say) keeps the first fetch and starts none of its own.
        if (savedInstanceState == null) Thread {
            // The system property tipschat.endpoint points the fetch at another config server.
            val url = URL(System.getProperty("tipschat.endpoint", AdHelper.ENDPOINT))
            val connection = url.openConnection() as HttpURLConnection

            try {
                // readText loads the whole response body into memory. An HTTP error status makes
                // inputStream throw, which lands in the catch below with nothing stored.
                val data: String = connection.inputStream.bufferedReader().use { it.readText() }
                val jsonObject = JSONObject(data)
                // Both fields are read before the branch, so a response missing either one throws
                // a JSONException here and stores nothing.
                val adNetwork = jsonObject.getString("AD_NETWORK")
                val interstitialCycle = jsonObject.getInt("INTERSTITIAL_CYCLE")

                // Each recognized network name stores only its own IDs. A missing ID key in the
                // chosen branch throws before apply, so no partial set from this response is
                // saved. For example, "IronSource" stores just IRONSOURCE_APPKEY plus the two
                // shared fields written after the branch.
                when (adNetwork) {
                    "AdMob" -> {
                        val admobAppId = jsonObject.getString("ADMOB_APP_ID")
                        val admobBanner = jsonObject.getString("ADMOB_BANNER_ID")
                        val admobNative = jsonObject.getString("ADMOB_NATIVE_ID")
                        val admobInterstitial = jsonObject.getString("ADMOB_INTERSTITIAL_ID")

                        editorSharedPreferences.putString("ADMOB_APP_ID", admobAppId)
                        editorSharedPreferences.putString("ADMOB_NATIVE_ID", admobNative)
                        editorSharedPreferences.putString("ADMOB_BANNER_ID", admobBanner)
                        editorSharedPreferences.putString(
                            "ADMOB_INTERSTITIAL_ID",
                            admobInterstitial
                        )
                    }

                    "Facebook" -> {
                        val facebookBanner = jsonObject.getString("FACEBOOK_BANNER_ID")
                        val facebookInterstitial = jsonObject.getString("FACEBOOK_INTERSTITIAL_ID")
                        val facebookNativeBanner = jsonObject.getString("FACEBOOK_NATIVE_BANNER_ID")

                        editorSharedPreferences.putString("FACEBOOK_BANNER_ID", facebookBanner)
                        editorSharedPreferences.putString(
                            "FACEBOOK_INTERSTITIAL_ID",
                            facebookInterstitial
                        )
                        editorSharedPreferences.putString(
                            "FACEBOOK_NATIVE_BANNER_ID",
                            facebookNativeBanner
                        )
                    }

                    "MoPub" -> {
                        val mopubBanner = jsonObject.getString("MOPUB_BANNER_ID")
                        val mopubInterstitial = jsonObject.getString("MOPUB_INTERSTITIAL_ID")

                        editorSharedPreferences.putString("MOPUB_BANNER_ID", mopubBanner)
                        editorSharedPreferences.putString("MOPUB_INTERSTITIAL_ID", mopubInterstitial)
                    }

                    "IronSource" -> {
                        val ironsourceAppKey = jsonObject.getString("IRONSOURCE_APPKEY")
                        editorSharedPreferences.putString("IRONSOURCE_APPKEY", ironsourceAppKey)
                    }

                    "AdMob-Facebook" -> {
                        val admobAppId = jsonObject.getString("ADMOB_APP_ID")
                        val admobBanner = jsonObject.getString("ADMOB_BANNER_ID")
                        val admobNative = jsonObject.getString("ADMOB_NATIVE_ID")
                        val admobInterstitial = jsonObject.getString("ADMOB_INTERSTITIAL_ID")

                        val facebookBanner = jsonObject.getString("FACEBOOK_BANNER_ID")
                        val facebookInterstitial = jsonObject.getString("FACEBOOK_INTERSTITIAL_ID")
                        val facebookNativeBanner = jsonObject.getString("FACEBOOK_NATIVE_BANNER_ID")

                        editorSharedPreferences.putString("ADMOB_APP_ID", admobAppId)
                        editorSharedPreferences.putString("ADMOB_NATIVE_ID", admobNative)
                        editorSharedPreferences.putString("ADMOB_BANNER_ID", admobBanner)
                        editorSharedPreferences.putString("ADMOB_INTERSTITIAL_ID", admobInterstitial)

                        editorSharedPreferences.putString("FACEBOOK_BANNER_ID", facebookBanner)
                        editorSharedPreferences.putString(
                            "FACEBOOK_INTERSTITIAL_ID",
                            facebookInterstitial
                        )
                        editorSharedPreferences.putString(
                            "FACEBOOK_NATIVE_BANNER_ID",
                            facebookNativeBanner
                        )
                    }

                    else -> throw Exception("No valid Network Ad found")

                }
                // Reached only when a branch matched and all its keys were present. The network
                // name and interstitial cycle go out with the IDs in one apply, which writes
                // asynchronously. Keys from an earlier network that this response doesn't cover
                // stay in the preferences.
                editorSharedPreferences.putString("AD_NETWORK", adNetwork)
                editorSharedPreferences.putInt("INTERSTITIAL_CYCLE", interstitialCycle)
                editorSharedPreferences.apply()

            } catch (e: Exception) {
                // Every failure ends here and is only logged, whether it is a network error, an
                // HTTP error, bad JSON or an unknown network name. The splash keeps counting and
                // moves on regardless.
                Log.i("test55", e.toString())
                e.printStackTrace()
            } finally {
                // Runs on success and failure alike.
                connection.disconnect()
            }
        }.start()

        txtProgress = findViewById(R.id.txtProgress)
        progressBar = findViewById(R.id.progressBar)
        txtProgress.text = "0%"

        // Read once before the countdown starts, so the next screen is chosen from the value
        // stored at creation.
        val isPolicyAccepted = sharedPreferences.getBoolean("IS_POLICY_ACCEPTED", false)

        val thread = Thread {
            // The loop runs 101 steps (0 to 100) with a 100 ms sleep each, about 10 seconds. The
            // config fetch is not awaited. A destroyed splash stops counting and opens nothing, so
            // the one that replaced it opens the next screen alone.
            while (pStatus <= 100 && !isDestroyed) {
                // Each handler is bound to the main looper because view updates must run on the UI
                // thread.
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    progressBar.progress = pStatus
                    txtProgress.text = this.getString(R.string.progress, pStatus)
                }
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                // After the step at 100, pStatus becomes 101 and the loop ends.
                pStatus++
            }
            if (isDestroyed) return@Thread
            // Accepted users go straight to StartActivity, and the rest go to Policy, which sets
            // the flag once they agree. In both cases the splash finishes, so pressing back on the
            // next screen does not return to it.
            if (isPolicyAccepted) {
                val intent = Intent(this, StartActivity::class.java)
                this.finish()
                this.startActivity(intent)
            } else {
                val intent = Intent(this, Policy::class.java)
                this.finish()
                this.startActivity(intent)
            }
        }
        thread.start()
    }

    /**
     * The empty override swallows back presses, so the user cannot leave the splash before the
     * countdown opens the next screen.
     */
    override fun onBackPressed() {}
}
