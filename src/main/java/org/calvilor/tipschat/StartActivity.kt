/*
 * Shows the start screen with two buttons: one counts an interaction in AdHelper and opens the
 * Sections screen, the other opens this app's store listing.
 */
package org.calvilor.tipschat

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.SharedPreferences
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import org.calvilor.tipschat.helpers.AdHelper

class StartActivity : AppCompatActivity() {
    private lateinit var sharedPreferences: SharedPreferences

    override fun onBackPressed() {
        // this will disable BACK button
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        val startButton = findViewById<Button>(R.id.btn_start)
        val rateUsButton = findViewById<Button>(R.id.btn_rate_us)
        // The preferences file name comes from a string resource, and MODE_PRIVATE keeps the file
        // private to this app.
        sharedPreferences = getSharedPreferences(getString(R.string.sp_key), Context.MODE_PRIVATE)

        startButton.setOnClickListener {
            // The shared count goes up on every tap, before the next screen starts.
            AdHelper.incrementInteractionsNB()
            val intent = Intent(this, Sections::class.java)
            startActivity(intent)
        }
        rateUsButton.setOnClickListener {
            // The market scheme opens the store app directly; if no app on the device handles it,
            // startActivity throws ActivityNotFoundException and the web page for the same package
            // id opens instead.
            val uri = Uri.parse("market://details?id=$packageName")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }
    }
}
