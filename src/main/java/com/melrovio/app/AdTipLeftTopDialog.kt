/*
 * Shows a dialog that ignores touches and focus, pinned to the top-left of the screen, with a
 * fixed HTML prompt that has one coloured segment. onCreate inflates the layout, positions the
 * window and then fills the text view, so the text is ready before the dialog appears. The dialog
 * has no timer and is not cancelable, so it stays up until the caller dismisses it.
 */
package com.melrovio.app

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.cp.sdk.common.gui.ResHelper
import com.zm.game.csmnq.R

class AdTipLeftTopDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    private var titleHtml: String? = null
    private lateinit var mLeftTopTitle: TextView
    private fun showLeftTopTipTitle() {
        // The text is a constant with an inline font colour, so the displayed prompt is the same
        // on every show.
        mLeftTopTitle.text = HtmlCompat.fromHtml(
           "观看完整视频即可<font color='#f9d995'>获得奖励</font>",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }

    /**
     * The lint suppression is needed because gravity uses LEFT rather than START, so the dialog
     * stays on the physical left even in right-to-left locales.
     */
    @SuppressLint("RtlHardcoded")
    fun initViewAttr() {
        setContentView(R.layout.ad_tips_dialog_top_left)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val lp = window!!.attributes
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        lp.x = 0
        // With TOP gravity, y is the offset from the top edge. For example, on a 2400 px tall
        // screen the dialog sits 200 px down.
        lp.y = ResHelper.getScreenHeight(context) / 12
        lp.gravity = Gravity.LEFT or Gravity.TOP
        window!!.attributes = lp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewAttr()
        mLeftTopTitle = findViewById(R.id.leftTopTipTitle)
        showLeftTopTipTitle()
    }

    /**
     * Returns this for chaining.
     */
    fun setType(titleHtml: String?): AdTipLeftTopDialog {
        this.titleHtml = titleHtml
        return this
    }
}
