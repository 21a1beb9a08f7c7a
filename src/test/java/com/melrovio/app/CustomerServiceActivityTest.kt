/*
 * Drives CustomerServiceActivity through its Robolectric lifecycle, launched with url and no_bar
 * extras. The tests cover loading the page, the toolbar back arrow, detaching the WebView on
 * destroy, the progress bar, the network error screen and its retry, the offline toast, SSL
 * cancelling, file chooser results and the analytics page session. Failures and progress are fed
 * straight into the WebView and chrome clients that the activity installed, which Robolectric's
 * shadow exposes.
 */
package com.melrovio.app

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.webkit.WebViewFactory
import android.webkit.WebViewFactoryProvider
import android.widget.ImageButton
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class CustomerServiceActivityTest {
    private val pageUrl = "https://example.com/service"

    /**
     * setup() runs create, start, postCreate, resume and visible, so the activity is resumed when
     * it is returned.
     */
    private fun start(noBar: Boolean = false) = Robolectric.buildActivity(
        CustomerServiceActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), CustomerServiceActivity::class.java)
            .putExtra("url", pageUrl).putExtra("no_bar", noBar)
    ).setup()

    // A failed load of the page or of one of its resources, as the WebView reports it.
    private val hostLookupError = object : WebResourceError() {
        // A DNS failure code, the kind a page load gets when the host cannot be resolved.
        override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
    }
    /**
     * mainFrame tells apart a failure of the page itself (true) from a failure of one of its
     * resources (false).
     */
    private fun failedRequest(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(pageUrl)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Calls the activity's own WebViewClient as the WebView would on a failed load.
     */
    private fun failLoad(activity: CustomerServiceActivity, mainFrame: Boolean = true) =
        shadowOf(activity.webview).webViewClient.onReceivedError(activity.webview, failedRequest(mainFrame), hostLookupError)

    @Test
    fun startLoadsUrlAndBackArrowFinishesAndDestroyDetachesWebView() {
        val controller = start()
        val activity = controller.get()
        val webview = activity.webview
        assertEquals(pageUrl, shadowOf(webview).lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.app_bar.visibility)
        val toolbar = activity.toolbar
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        assertTrue(activity.isFinishing)
        // The WebView reference is held from before destroy so the test can check afterwards that
        // it was detached and destroyed.
        controller.pause().stop().destroy()
        assertNull(webview.parent)
        assertTrue(shadowOf(webview).wasDestroyCalled())
    }

    @Test
    fun noBarHidesAppBar() {
        assertEquals(View.GONE, start(noBar = true).get().app_bar.visibility)
    }

    @Test
    fun progressDrivesProgressViewAndRetryAfterErrorReloads() {
        val activity = start().get()
        val webview = activity.webview
        val chrome = shadowOf(webview).webChromeClient
        chrome.onProgressChanged(webview, 40)
        assertEquals(40, activity.progressView.progress)
        chrome.onProgressChanged(webview, 100)
        assertEquals(View.GONE, activity.progressView.visibility)

        // A failed resource load leaves the page showing and does not bring up the error screen.
        failLoad(activity, mainFrame = false)
        assertEquals(View.GONE, activity.clNetError.visibility)
        assertEquals(View.VISIBLE, webview.visibility)
        failLoad(activity)
        assertEquals(View.VISIBLE, activity.clNetError.visibility)
        assertEquals(View.GONE, webview.visibility)
        // Retry hides the error screen, shows the progress bar again and reloads exactly once.
        activity.clNetError.performClick()
        assertEquals(View.GONE, activity.clNetError.visibility)
        assertEquals(View.VISIBLE, activity.progressView.visibility)
        assertEquals(1, shadowOf(webview).reloadInvocations)
        // After a retry the WebView stays hidden until progress reaches 100.
        chrome.onProgressChanged(webview, 60)
        assertEquals(View.GONE, webview.visibility)
        chrome.onProgressChanged(webview, 100)
        assertEquals(View.VISIBLE, webview.visibility)
    }

    @Test
    fun retryOfflineToastsAndKeepsErrorScreen() {
        val activity = start().get()
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // A null active network makes the device look offline to the retry check.
        shadowOf(cm).setActiveNetworkInfo(null)
        failLoad(activity)
        activity.clNetError.performClick()
        assertEquals("网络已断开，请检查网络设置后重试~", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.clNetError.visibility)
        // Offline, the retry only shows the toast and never reloads.
        assertEquals(0, shadowOf(activity.webview).reloadInvocations)
    }

    @Test
    fun sslErrorCancelsLoadWithoutErrorScreen() {
        val activity = start().get()
        var cancelled = false
        val handler = object : SslErrorHandler() {
            override fun cancel() {
                cancelled = true
            }
        }
        // No SslError is passed, so this passes only if the client cancels without reading the
        // error.
        shadowOf(activity.webview).webViewClient
            .onReceivedSslError(activity.webview, handler, null)
        assertTrue(cancelled)
        assertEquals(View.GONE, activity.clNetError.visibility)
    }

    @Test
    fun fileChooserResultReachesPageOnce() {
        // A phone's WebView provider parses the picked result; Robolectric has none, so WebViewFactory
        // gets one that returns the result's data URI, or null when it has none.
        val statics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewFactoryProvider.Statics::class.java)) {
            _, _, args -> (args[1] as Intent?)?.data?.let { arrayOf(it) }
        }
        // Every provider call, getStatics included, returns the statics proxy above.
        val provider = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewFactoryProvider::class.java)) { _, _, _ -> statics }
        // Set before the activity starts, so any WebView provider lookup made during the test gets
        // these proxies.
        ReflectionHelpers.setStaticField(WebViewFactory::class.java, "sProviderInstance", provider)
        val activity = start().get()
        val received = ArrayList<Array<Uri>?>()
        fun choose(): Intent {
            val chrome = shadowOf(activity.webview).webChromeClient
            // true means the activity takes the file request; the callback records what reaches
            // the page.
            assertTrue(chrome.onShowFileChooser(activity.webview, ValueCallback { received.add(it) }, null))
            val started = shadowOf(activity).nextStartedActivityForResult
            // Each chooser must be started with request code 10000 for its result to be matched.
            assertEquals(10000, started.requestCode)
            return started.intent
        }

        val chooser = choose()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("image/*", pick.type)
        val uri = Uri.parse("content://media/external/images/1")
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(uri))
        // The same result delivered a second time must not reach the page again: the callback is
        // used only once.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(1, received.size)
        assertArrayEquals(arrayOf(uri), received[0])

        // An OK result with no data is expected to reach the page as an empty array, not as the
        // parser's null.
        shadowOf(activity).receiveResult(choose(), Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf<Uri>(), received[1])
        // A cancelled pick reaches the page as null.
        shadowOf(activity).receiveResult(choose(), Activity.RESULT_CANCELED, null)
        assertNull(received[2])
    }

    @Test
    fun pageSessionOpensOnResumeAndClosesOnPause() {
        // Reads the MobclickAgent tag's logged messages, one per page start or end.
        fun sessionLogs() = ShadowLog.getLogsForTag("MobclickAgent").map { it.msg }
        val controller = start()
        // After setup only the resume-time page start has been logged.
        assertEquals(listOf("page start: CustomerServiceActivity"), sessionLogs())
        controller.pause()
        // Pausing closes the session and logs its duration in milliseconds.
        assertTrue(sessionLogs().last().startsWith("page end: CustomerServiceActivity after"))
    }
}
