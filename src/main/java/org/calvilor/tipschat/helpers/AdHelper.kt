/*
 * Holds app-wide ad settings and one interaction counter in a companion object, so every screen
 * shares the same count, while stored settings come from SharedPreferences with fallbacks.
 */
package org.calvilor.tipschat.helpers

import android.content.SharedPreferences
import android.util.Log

class AdHelper {
    companion object {
        const val ENDPOINT = "https://ad-server.example/ad/00000000-0000-0000-0000-000000000000";
        const val IS_TEST: Boolean = false

        /**
         * Returns null when no network has been stored under this key.
         */
        fun networkAd(sharedPreferences: SharedPreferences): String? = sharedPreferences.getString("AD_NETWORK", null)

        private const val INTERSTITIAL_CYCLE: Int = 4 // times

        /**
         * Falls back to 4 when no cycle has been stored.
         */
        fun interstitialCycle(sharedPreferences: SharedPreferences): Int = sharedPreferences.getInt("INTERSTITIAL_CYCLE", INTERSTITIAL_CYCLE)

        /**
         * Lives in memory only, so it starts at 0 again in each new process.
         */
        var interactionsNB = 0;

        fun resetInteractionsNB() {
            AdHelper.interactionsNB = 0
            Log.i("test55", "reset interactionsNB");
        }

        fun incrementInteractionsNB() {
            AdHelper.interactionsNB++
            Log.i("test55", "Increment interactionsNB to $interactionsNB");
        }

        /**
         * Clears every key in the editor's file, not only ad keys, and apply writes the change
         * asynchronously.
         */
        fun resetAdData(editorSharedPreferences: SharedPreferences.Editor) {
            editorSharedPreferences.clear().apply()
        }
    }
}
