/*
 * Extends BCUiWebView with a JavaScript object named BCUi whose getters return the values last set
 * from Kotlin, or null until then.
 */
package at.privatra.sdk.ui.features.vas

import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import at.privatra.sdk.ui.features.webview.BCUiWebView
import org.json.JSONObject

/** The page reads the overlay options and the current card through `window.BCUi`, and hears of card changes. */
internal class BCUiVasWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BCUiWebView(context, attrs) {

    private var overlayWebViewOptions: String? = null
    private var currentCardId: String? = null

    init {
        addJavascriptInterface(object {
            @JavascriptInterface fun getOverlayWebViewOptions() = overlayWebViewOptions
            @JavascriptInterface fun getCurrentCardId() = currentCardId
        }, "BCUi")
    }

    fun setOverlayWebViewOptions(options: String) {
        overlayWebViewOptions = options
    }

    fun setCurrentCardId(cardId: String) {
        currentCardId = cardId
        // The page's handler is called only if the page defines one. JSONObject.quote turns the id
        // into an escaped JavaScript string literal; for example, a"b becomes "a\"b".
        evaluateJavascript("window.onCurrentCardChanged && window.onCurrentCardChanged(${JSONObject.quote(cardId)})", null)
    }
}
