// Stand-in for an ad SDK's holder of the application context (not served by any registry):
// d.a.a() returns the running application.
package com.mediamain.android.j5

import android.app.ActivityThread
import android.content.Context

class d {
    fun a(): Context = ActivityThread.currentApplication()

    companion object {
        val a = d()
    }
}
