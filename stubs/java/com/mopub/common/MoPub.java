/* Stand-in for the MoPub SDK, which no registry here serves: no network, see README.md. */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
    /** Initialisation needs nothing here: it finishes on the main thread, later, as the SDK's does. */
    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }
}
