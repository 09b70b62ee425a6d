package com.ncouraged.faarup

import android.app.Activity
import android.os.Bundle

/** Hosts the payment SDK's screens, started with the SDK's server address, the app's link scheme and the sandbox switch. */
class PrivatraActivity : Activity() {
    var sdkHost = ""
    var appScheme = ""
    var isSandbox = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sdkHost = intent.getStringExtra("sdkHost") ?: ""
        appScheme = intent.getStringExtra("appScheme") ?: ""
        isSandbox = intent.getBooleanExtra("isSandbox", false)
    }
}
