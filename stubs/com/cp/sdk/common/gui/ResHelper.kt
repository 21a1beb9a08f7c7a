// Stand-in for a helper library's resource utilities (not served by any registry):
// getScreenHeight(context) gives the screen height in pixels from that context.
package com.cp.sdk.common.gui

import android.content.Context

object ResHelper {
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
