/*
 * Runs the app from its launcher activity against a local config server and prints what the splash
 * does, with no assertions. The run prints the progress every tenth percent, then the stored ad
 * settings and the screen opened next.
 */
package org.calvilor.tipschat

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.TextView
import configserver.ConfigServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

/**
 * The README's start, not a test: the config server on 127.0.0.1 with stubs/config, then the
 * manifest's launcher activity under Robolectric, through the splash.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        // Port 0 lets the server pick a free port, which is read back to build the
        // tipschat.endpoint property.
        val server = ConfigServer.start(0, Paths.get("stubs/config"))
        System.setProperty("tipschat.endpoint", "http://127.0.0.1:${server.address.port}/ad/00000000-0000-0000-0000-000000000000")
        val app = RuntimeEnvironment.getApplication()
        // The launcher activity is looked up from the manifest rather than named here. The !!
        // stops the run if no launcher is declared.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("launcher: ${intent.component!!.className}")
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        val progress = activity.findViewById<TextView>(R.id.txtProgress)
        var shown = ""
        // Unlike runSplash in SplashTest, this loop has no deadline, so a splash that never
        // finishes keeps this run going forever.
        while (!activity.isFinishing) {
            shadowOf(Looper.getMainLooper()).idle()
            if (progress.text.toString() != shown) {
                shown = progress.text.toString()
                // toInt throws unless the text is digits with an optional trailing %.
                if (shown.removeSuffix("%").toInt() % 10 == 0) println("txtProgress: $shown")
            }
            Thread.sleep(10)
        }
        // A last pause and idle let work posted just as the splash finished run before the results
        // are printed.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        println("ad settings stored: ${app.getSharedPreferences(app.getString(R.string.sp_key), Context.MODE_PRIVATE).all}")
        println("opens: ${shadowOf(activity).nextStartedActivity.component!!.className}")
        server.stop(0)
    }
}
