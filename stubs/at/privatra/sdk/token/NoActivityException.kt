// Stands in for wakelock_plus' NoActivityException.
package at.privatra.sdk.token

class NoActivityException : Exception("No activity is attached to keep the screen on")
