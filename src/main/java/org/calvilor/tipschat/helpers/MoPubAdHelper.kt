/*
 * Initializes the MoPub SDK with a single ad unit, debug logging and legitimate interest turned
 * off, then logs when setup finishes. The one function is private, so only code inside this
 * companion object can call it.
 */
package org.calvilor.tipschat.helpers

import android.content.Context
import android.util.Log
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog

class MoPubAdHelper {
    companion object {
        private fun init(context: Context, ad_unit: String) {
            MoPub.initializeSdk(
                    context,
                    SdkConfiguration.Builder(ad_unit)
                            .withLogLevel(MoPubLog.LogLevel.DEBUG)
                            .withLegitimateInterestAllowed(false)
                            .build(),
                    object : SdkInitializationListener {
                        // Runs once the SDK reports it is ready; it only logs, so callers get no
                        // signal from it.
                        override fun onInitializationFinished() {
                            /* MoPub SDK initialized. */
                            Log.d("MoPub", "MoPub SDK Initialized")
                        }
                    })
        }

    }
}
