// Stands in for wakelock_plus' NoActivityException (minified x1_2).
package at.privatra.sdk.token

class x1_2 : Exception("No activity is attached to keep the screen on")
