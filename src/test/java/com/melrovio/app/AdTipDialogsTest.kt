/*
 * Checks both ad tip dialogs under Robolectric. The centre tip shows its HTML type string as a
 * styled title, cannot be cancelled or touched, and closes after about three seconds or when
 * stopped. The left-top tip shows a fixed title with one highlighted phrase and sits a twelfth of
 * the screen height down. Each test shows a dialog on the application context before it reads
 * views or window attributes.
 */
package com.melrovio.app

import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.zm.game.csmnq.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AdTipDialogsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val theme = android.R.style.Theme_Dialog

    /**
     * Returns the title's one ForegroundColorSpan. single() throws when there are none or several,
     * so each caller also asserts exactly one coloured run.
     */
    private fun colorSpan(text: Spanned) = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()

    @Test
    fun centerTipShowsHtmlTitleAndClosesItselfAfterThreeSeconds() {
        val dialog = AdTipCenterDialog(context, theme).setType("看完<font color='#ff0000'>领奖</font>")
        dialog.show()
        val shownAt = SystemClock.uptimeMillis()
        val title = dialog.mCenterTitle.text as Spanned
        assertEquals("看完领奖", title.toString())
        // The font tag's #ff0000 comes back as the opaque ARGB value 0xffff0000.
        assertEquals(0xffff0000.toInt(), colorSpan(title).foregroundColor)
        assertFalse(shadowOf(dialog).isCancelable)
        // FLAG_NOT_TOUCHABLE lets touches pass through the tip to the window behind it.
        assertTrue(dialog.window!!.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0)

        // Robolectric's clock follows the animation frames, so idling runs the tip to its end.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertTrue(SystemClock.uptimeMillis() - shownAt >= 3000)
    }

    @Test
    fun centerTipWithNullTypeHasEmptyTitleAndClosesWhenStopped() {
        val dialog = AdTipCenterDialog(context, theme).setType(null)
        dialog.show()
        val shownAt = SystemClock.uptimeMillis()
        assertEquals("", dialog.mCenterTitle.text.toString())
        // Runs main-looper tasks one at a time until a second has passed. This checks that a tip
        // with no type does not close early on its own.
        while (SystemClock.uptimeMillis() < shownAt + 1000) shadowOf(Looper.getMainLooper()).runOneTask()
        assertTrue(dialog.isShowing)
        // onStop is protected, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod<Unit>(dialog, "onStop")
        assertFalse(dialog.isShowing)
    }

    @Test
    @Config(qualifiers = "h2400dp")
    fun leftTopTipHighlightsRewardAndSitsATwelfthDown() {
        val dialog = AdTipLeftTopDialog(context, theme)
        dialog.show()
        val title = dialog.findViewById<TextView>(R.id.leftTopTipTitle).text as Spanned
        assertEquals("观看完整视频即可获得奖励", title.toString())
        val span = colorSpan(title)
        assertEquals(0xfff9d995.toInt(), span.foregroundColor)
        assertEquals("获得奖励", title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString())
        val lp = dialog.window!!.attributes
        assertEquals(Gravity.LEFT or Gravity.TOP, lp.gravity)
        assertEquals(0, lp.x)
        // With h2400dp at Robolectric's default density the screen is 2400 px high, and a twelfth
        // of that is 200.
        assertEquals(200, lp.y)
    }
}
