/*
 * Shows the web page named by the "url" intent extra inside a bridge-enabled WebView, with a
 * toolbar, a progress bar and a network-error panel. onCreate binds the views, initWebView
 * configures and loads the page and installs both clients, and initNetErrorRetry wires the retry
 * panel. Main-frame load errors hide the WebView behind the error panel. The progress callback
 * hides the bar and reveals the WebView again once a load reaches 100. File-chooser requests are
 * stored as a callback and answered from onActivityResult. Pause, resume and destroy are forwarded
 * to the WebView and to page analytics.
 */
package com.melrovio.app

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.sdk.lib.common.util.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.mediamain.android.j5.d
import com.umeng.analytics.MobclickAgent
import com.zm.game.csmnq.R
import wendu.webviewjavascriptbridge.WVJBWebView

class CustomerServiceActivity : AppCompatActivity() {

    /**
     * Holds the page's pending file-chooser callback between onShowFileChooser and
     * onActivityResult; it is null when no request is pending.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    lateinit var clNetError: ConstraintLayout
    lateinit var progressView: CustomerServiceProgressView
    lateinit var webview: WVJBWebView
    lateinit var toolbar: Toolbar
    lateinit var app_bar: AppBarLayout

    private fun initWebView() {
        // If the extra is absent, url is null.
        val url = intent.getStringExtra("url")
        configureWebSettings()
        // The toolbar's navigation arrow closes the activity instead of navigating back in the
        // page history.
        toolbar.setNavigationOnClickListener(this::onBackClick)
        webview.loadUrl(url)
        if (intent != null) {
            // Passing "no_bar" as true hides the app bar; the default is to keep it.
            if (intent.getBooleanExtra("no_bar", false)) {
                app_bar.visibility = View.GONE
            }
        }
        webview.setWebViewClient(object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures swap in the error panel, so a failed image or script
                // leaves the page visible.
                if (request?.isForMainFrame == true) {
                    showNetError()
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Any certificate error cancels the request rather than proceeding.
                handler?.cancel()
            }
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // On M and above this legacy callback is reached through the super call in the
                // request-based overload for main-frame errors. Returning here keeps the error
                // panel from being shown twice; below M this is the only error path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return
                }
                showNetError()
            }
        })
        webview.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // At 100 the bar is hidden without setting its value; every other value updates
                // the bar.
                if (newProgress == 100) {
                    progressView.visibility = View.GONE
                } else {
                    progressView.progress = newProgress
                }
                // The WebView is revealed only when it was hidden and the error panel is gone,
                // which is the state after a successful retry. For example, after retry and a
                // progress of 100 it becomes visible. If an error reappeared, the panel is visible
                // and the WebView stays hidden.
                if (webview.visibility == View.GONE && clNetError.visibility == View.GONE) {
                    if (newProgress == 100) {
                        webview.visibility = View.VISIBLE
                    }
                }
                super.onProgressChanged(view, newProgress)
            }
            
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                // Returning true commits the activity to answering this callback later in
                // onActivityResult.
                fileChooserCallback = filePathCallback
                var intent = fileChooserParams?.createIntent()
                // When the page supplies no chooser parameters, the fallback is an openable image
                // picker.
                if (intent == null){
                    intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "image/*"
                }
                startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_REQUEST_CODE)
                return true
            }
        })
    }


    private fun onBackClick(view: View){
        finish()
    }

    private fun initNetErrorRetry() {
        clNetError.setOnClickListener(this::onNetErrorRetryClick)
    }

    private fun onNetErrorRetryClick(view: View) {
        // Retry only proceeds with a network. The WebView stays hidden until the reload reports
        // progress 100.
        if (isNetworkAvailable()) {
            clNetError.visibility = View.GONE
            progressView.visibility = View.VISIBLE
            webview.reload()
        } else {
            ToastUtils.toast("网络已断开，请检查网络设置后重试~")
        }
    }

    /**
     * 配置Web页面Settings
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebSettings() {
        val settings: WebSettings = webview.settings
        settings.allowFileAccess = true
        settings.setAppCacheEnabled(true)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
    }

    /**
     *  判断网络是否存在
     */
    private fun isNetworkAvailable(): Boolean {
        // The connectivity service is taken from the context returned by d.a.a(), not from this
        // activity.
        val cm = d.a.a().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // A null active network counts as unavailable.
        return if (info == null) {
            false
        } else {
            info.isAvailable//是否有网络连接
        }
    }

    /**
     * 显示网络设置失败
     */
    private fun showNetError() {
        clNetError.visibility = View.VISIBLE
        webview.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored; 10000 marks the chooser started above.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE){
            fileChooserCallback?.run {
                // A successful pick passes the parsed URIs, with an empty array if parsing yields
                // null. Any other result passes null, which tells the page the chooser was
                // cancelled.
                if (resultCode == Activity.RESULT_OK){
                    onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data) ?: arrayOf())
                }else{
                    onReceiveValue(null)
                }
                // Clearing the callback ensures each chooser request is answered once.
                fileChooserCallback = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.customer_service_activity)
        clNetError = findViewById(R.id.clNetError)
        progressView = findViewById(R.id.progressView)
        // The webview and toolbar IDs come from the magicx.ad resource class, while the other
        // views use the app's own R.
        webview = findViewById(magicx.ad.R.id.webview)
        toolbar = findViewById(magicx.ad.R.id.toolbar)
        app_bar = findViewById(R.id.app_bar)
        // Must run after the lateinit views are bound, since initWebView uses all of them.
        initWebView()
        initNetErrorRetry()
    }

    override fun onDestroy() {
        super.onDestroy()
        (webview.parent as? ViewGroup)?.removeView(webview)
        webview.clearHistory()
        webview.clearCache(true)
        webview.destroy()
    }

    override fun onPause() {
        super.onPause()
        // Pauses WebView processing and closes the analytics page session named by this class's
        // simple name; onResume reopens both.
        webview.onPause()
        MobclickAgent.onPageEnd(CustomerServiceActivity::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        webview.onResume()
        MobclickAgent.onPageStart(CustomerServiceActivity::class.java.simpleName)
    }

    companion object{
        /**
         * Request code matched in onActivityResult to route chooser results back to the page.
         */
        private const val FILE_CHOOSER_REQUEST_CODE = 10000
    }
}
