// Stand-in for the JavaScript-bridge WebView library (not served by any registry): a plain WebView
// with the constructor that layout inflation uses. The app calls nothing of the bridge itself.
package wendu.webviewjavascriptbridge

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class WVJBWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
