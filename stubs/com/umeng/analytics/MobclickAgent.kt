// Stand-in for an analytics service (not served by any registry): onPageStart(name) opens a page
// session, onPageEnd(name) closes the open one of that name and logs its duration. Nothing is sent.
package com.umeng.analytics

import android.os.SystemClock
import android.util.Log

object MobclickAgent {
    private const val TAG = "MobclickAgent"
    private val openPages = HashMap<String, Long>()

    fun onPageStart(name: String) {
        openPages[name] = SystemClock.elapsedRealtime()
        Log.i(TAG, "page start: $name")
    }

    fun onPageEnd(name: String) {
        val start = openPages.remove(name) ?: return
        Log.i(TAG, "page end: $name after ${SystemClock.elapsedRealtime() - start} ms")
    }
}
