/*
 * Robolectric tests of the screens other than the ads and of AdHelper's defaults. They cover the
 * policy screen's links, checkbox and stored acceptance, the start screen's buttons and the menu
 * buttons that open the six tip screens. Each test builds a screen with setup(), clicks views and
 * then checks the next started activity, the latest toast, shared preferences and AdHelper's
 * interaction count.
 */
package org.calvilor.tipschat

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import org.calvilor.tipschat.helpers.AdHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private lateinit var context: Context
    private lateinit var prefs: SharedPreferences

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        prefs = context.getSharedPreferences(context.getString(R.string.sp_key), Context.MODE_PRIVATE)
        // Reset so the counts asserted as 1 to 6 start from zero.
        AdHelper.resetInteractionsNB()
    }

    @Test
    fun policyTextLinksTermsAndPrivacyPolicy() {
        val text = Robolectric.buildActivity(Policy::class.java).setup().get().findViewById<TextView>(R.id.policy_text)
        assertEquals("I agree to the Terms And Privacy Policy", text.text.toString())
        // The URL spans must appear in this order, terms first and then the policy.
        val links = (text.text as Spanned).getSpans(0, text.text.length, URLSpan::class.java)
        assertEquals(listOf(context.getString(R.string.terms_link), context.getString(R.string.policy_link)), links.map { it.url })
        // LinkMovementMethod is what makes the URL spans respond to taps.
        assertTrue(text.movementMethod is LinkMovementMethod)
    }

    @Test
    fun policyContinueUncheckedWarnsAndStays() {
        val activity = Robolectric.buildActivity(Policy::class.java).setup().get()
        activity.findViewById<Button>(R.id.policy_continue).performClick()
        assertEquals(context.getString(R.string.policy_alert), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        // An unchecked box must not write the acceptance key at all, not even as false.
        assertFalse(prefs.contains("IS_POLICY_ACCEPTED"))
    }

    @Test
    fun policyContinueCheckedSavesAcceptanceAndOpensStart() {
        val activity = Robolectric.buildActivity(Policy::class.java).setup().get()
        activity.findViewById<CheckBox>(R.id.policy_checkbox).isChecked = true
        activity.findViewById<Button>(R.id.policy_continue).performClick()
        assertTrue(prefs.getBoolean("IS_POLICY_ACCEPTED", false))
        assertEquals(StartActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startCountsAnInteractionAndOpensSectionsAndBackIsIgnored() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Back on the start screen is expected to do nothing, so the screen stays open.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.findViewById<Button>(R.id.btn_start).performClick()
        assertEquals(1, AdHelper.interactionsNB)
        assertEquals(Sections::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** Lets startActivity fail as Android does where nothing handles an Intent, with one handler for [uri]. */
    private fun handledOnly(uri: String) {
        // With checkActivities on, startActivity throws ActivityNotFoundException for an Intent
        // that nothing resolves. Only the URI registered below can then be opened.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // Only a package and a class name are needed for the Intent to resolve.
        val handler = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "store.View" } }
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)), handler)
    }

    @Test
    fun rateUsOpensTheStoreApp() {
        // Only the market URI resolves, so the first Intent the button tries is expected to
        // succeed.
        handledOnly("market://details?id=org.calvilor.tipschat")
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.btn_rate_us).performClick()
        assertEquals("market://details?id=org.calvilor.tipschat", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun rateUsFallsBackToTheWebPage() {
        val page = "https://play.google.com/store/apps/details?id=org.calvilor.tipschat"
        // Only the web page resolves, so the market Intent fails and the button is expected to
        // fall back to this page.
        handledOnly(page)
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.btn_rate_us).performClick()
        assertEquals(page, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun menuButtonsCountAnInteractionAndOpenTheirSections() {
        val activity = Robolectric.buildActivity(Sections::class.java).setup().get()
        for (i in 1..6) {
            // Finds button_section_1 to 6 by resource name. Each click adds one interaction, so
            // after the i-th click the count equals i.
            activity.findViewById<Button>(activity.resources.getIdentifier("button_section_$i", "id", activity.packageName)).performClick()
            assertEquals(i, AdHelper.interactionsNB)
            assertEquals("org.calvilor.tipschat.sections.Section$i", shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun adHelperDefaultsWhenNothingIsStored() {
        assertNull(AdHelper.networkAd(prefs))
        // With nothing stored there is no network, and the cycle falls back to 4.
        assertEquals(4, AdHelper.interstitialCycle(prefs))
    }

    @Test
    fun resetAdDataClearsThePrefs() {
        prefs.edit().putString("AD_NETWORK", "AdMob").putInt("INTERSTITIAL_CYCLE", 2).commit()
        // The editor is passed in uncommitted, so the empty map below requires resetAdData itself
        // to clear it and save the change.
        AdHelper.resetAdData(prefs.edit())
        assertEquals(emptyMap<String, Any>(), prefs.all)
    }
}
