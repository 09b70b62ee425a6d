// Stands in for flutterfire's ContextHolder: the application context the plugins share.
package support

import android.content.Context

object ContextHolder {
    lateinit var applicationContext: Context
}
