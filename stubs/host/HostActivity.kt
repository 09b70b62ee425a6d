// Stands in for the Flutter host activity that camerax's orientation manager watches.
package host

import android.app.Activity

open class HostActivity : Activity()
