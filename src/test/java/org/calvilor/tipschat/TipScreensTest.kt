/*
 * Checks that each of the six tip screens shows its own string resource in text_view. The string
 * is trimmed, parsed as legacy-mode HTML and justified word by word.
 */
package org.calvilor.tipschat

import android.app.Activity
import android.text.Layout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import org.calvilor.tipschat.sections.Section1
import org.calvilor.tipschat.sections.Section2
import org.calvilor.tipschat.sections.Section3
import org.calvilor.tipschat.sections.Section4
import org.calvilor.tipschat.sections.Section5
import org.calvilor.tipschat.sections.Section6
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TipScreensTest {
    @Test
    fun eachSectionShowsItsOwnTextAsHtmlJustified() {
        val screens = listOf(Section1::class.java, Section2::class.java, Section3::class.java,
            Section4::class.java, Section5::class.java, Section6::class.java)
        val texts = listOf(R.string.text_1, R.string.text_2, R.string.text_3, R.string.text_4, R.string.text_5, R.string.text_6)
        // zip pairs Section1 with text_1 and so on, so the two lists must stay in the same order.
        for ((screen, text) in screens.zip(texts)) {
            val activity: Activity = Robolectric.buildActivity(screen).setup().get()
            val view = activity.findViewById<TextView>(R.id.text_view)
            val html = HtmlCompat.fromHtml(activity.getString(text).trim(), HtmlCompat.FROM_HTML_MODE_LEGACY)
            // Comparing with toString drops the HTML styling, so only the plain text is checked.
            assertEquals(screen.simpleName, html.toString(), view.text.toString())
            assertEquals(Layout.JUSTIFICATION_MODE_INTER_WORD, view.justificationMode)
        }
    }
}
