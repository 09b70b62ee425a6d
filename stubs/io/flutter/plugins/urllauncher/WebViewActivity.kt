// Stands in for url_launcher's in-app WebViewActivity.
package io.flutter.plugins.urllauncher

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import app.receivers.DispatchingReceiver

/** Shows the "url" extra in a web view until the plugin broadcasts "close action". */
class WebViewActivity : Activity() {
    private val receiver = DispatchingReceiver(this, 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra("url") ?: "about:blank") })
        val filter = IntentFilter("close action")
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED) else registerReceiver(receiver, filter)
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }
}
