/*
 * Shows a dialog that ignores touches and focus, displays an HTML-formatted title, and dismisses
 * itself after three seconds. A caller chains setType to store the title and then shows the
 * dialog. onCreate inflates the layout, sets the window flags, renders the title and sets up a
 * 3000 ms animator whose end listener calls dismiss(). The animator starts when the window
 * attaches and is cancelled on detach or stop.
 */
package com.melrovio.app

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.zm.game.csmnq.R

class AdTipCenterDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    private var titleHtml: String? = null
    lateinit var mCenterTitle: TextView
    private fun showCenterTipTitle() {
        mCenterTitle.text =
            if (titleHtml == null) null else HtmlCompat.fromHtml(titleHtml!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
        notifyTitleChanged()
    }

    fun initViewAttr() {
        setContentView(R.layout.ad_tips_dialog_center)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val lp = window!!.attributes
        // Plain assignment replaces any flags already set by the theme. NOT_FOCUSABLE together
        // with NOT_TOUCHABLE lets touches and keys reach the window behind the dialog.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        window!!.attributes = lp
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attachment happens on show(), after onCreate has added the end listener, so the
        // three-second countdown always has a listener to dismiss on.
        animator.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewAttr()
        mCenterTitle = findViewById(R.id.centerTipTitle)
        // This reads titleHtml only once, so setType must be called before show(). Later calls do not
        // refresh the title.
        showCenterTipTitle()
        animator.duration = 3000
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                // Animator.cancel() also delivers onAnimationEnd, so cancelling in onStop reaches
                // dismiss() too.
                dismiss()
            }

            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}
        })
        animator.addUpdateListener { }
    }

    // Called after the title text has been set; does nothing here.
    fun notifyTitleChanged() {}
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling is skipped when the animation has already ended, which avoids a second end
        // callback.
        if (animator.isRunning) {
            animator.cancel()
        }
    }

    override fun onStop() {
        super.onStop()
        animator.cancel()
    }

    /**
     * The 0 to 100 values are never read, because the update listener is empty. The animator is
     * used only as a timer.
     */
    private val animator = ValueAnimator.ofFloat(0f, 100f)

    /**
     * Returns this for chaining, for example dialog.setType("<b>Tip</b>").show().
     */
    fun setType(titleHtml: String?): AdTipCenterDialog {
        this.titleHtml = titleHtml
        return this
    }
}
