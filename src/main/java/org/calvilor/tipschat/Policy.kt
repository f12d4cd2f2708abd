/*
 * Asks the user to accept the terms and privacy policy before continuing to StartActivity. The
 * agreement text carries two links built from string resources. The continue button proceeds only
 * when the checkbox is ticked, and it stores IS_POLICY_ACCEPTED so the splash screen skips this
 * screen on later launches.
 */
package org.calvilor.tipschat

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat

class Policy : AppCompatActivity() {

    private lateinit var editorSharedPreferences: SharedPreferences.Editor
    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)

        sharedPreferences = getSharedPreferences(getString(R.string.sp_key), MODE_PRIVATE)
        editorSharedPreferences = sharedPreferences.edit()

        val policyCheckBox = findViewById<CheckBox>(R.id.policy_checkbox)
        val policyContinue = findViewById<Button>(R.id.policy_continue)
        val policyText = findViewById<TextView>(R.id.policy_text)

        val termsLink = getString(R.string.terms_link)
        val policyLink = getString(R.string.policy_link)
        // Legacy mode turns the two anchor tags into URL spans over "Terms" and "Privacy Policy",
        // with targets taken from the terms_link and policy_link strings.
        val htmlAsSpanned = HtmlCompat.fromHtml(
            "I agree to the <a href=\"$termsLink\">Terms</a> And <a href=\"$policyLink\">Privacy Policy</a>",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        policyText.text = htmlAsSpanned
        policyText.isClickable = true
        // Without LinkMovementMethod the spans would be drawn as links, but tapping them would do
        // nothing.
        policyText.movementMethod = LinkMovementMethod.getInstance()

        policyContinue.setOnClickListener {
            if (policyCheckBox.isChecked) {
                // The flag is what MainActivity reads to choose StartActivity over this screen,
                // and apply writes it asynchronously.
                editorSharedPreferences.putBoolean("IS_POLICY_ACCEPTED", true).apply()
                val intent = Intent(this, StartActivity::class.java)
                this.finish()
                this.startActivity(intent)
            } else {
                Toast.makeText(this, this.getString(R.string.policy_alert), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }
}
