// Stand-in for an SDK's toast helper (not served by any registry): toast(text) shows a short Toast
// of that text on the application context.
package com.android.sdk.lib.common.util

import android.app.ActivityThread
import android.widget.Toast

object ToastUtils {
    fun toast(text: String) {
        Toast.makeText(ActivityThread.currentApplication(), text, Toast.LENGTH_SHORT).show()
    }
}
