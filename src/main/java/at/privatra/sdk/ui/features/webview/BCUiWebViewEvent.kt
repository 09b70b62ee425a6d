/*
 * Events passed to BCUiWebView.handleEvent; the only kind says whether the page may resume.
 */
package at.privatra.sdk.ui.features.webview

sealed class BCUiWebViewEvent

class BCUiWebViewEventOnAllowResume(val allowResume: Boolean) : BCUiWebViewEvent()
