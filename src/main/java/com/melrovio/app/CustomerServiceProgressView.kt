package com.melrovio.app

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The page's horizontal load progress bar (0 to 100); CustomerServiceActivity sets its progress
 * and visibility.
 */
class CustomerServiceProgressView(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal)
