/*
 * Replays the app's launch in Robolectric: the launcher intent starts MainActivity, the Dart side
 * invokes open with a host, scheme and sandbox flag, and the activity that call starts is built as
 * PrivatraActivity. Its window is then drawn to a PNG, and the names of its fragments are printed.
 */
package com.ncouraged.faarup

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app's start as a person sees it (README: the start command): launcher, Dart's `open`, the SDK's first screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartExample {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage gives null when the package declares no launcher activity, so
        // !! fails the test here.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        DartSide(main.flutterEngine).invoke(MainActivity.APP_CHANNEL, "open",
            mapOf("sdkHost" to "sdk.example", "appScheme" to "faarup", "isSandbox" to true))
        val sdk = Robolectric.buildActivity(PrivatraActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
        // Runs posted main-thread work, such as fragment commits, so the screen is complete before
        // it is drawn.
        shadowOf(Looper.getMainLooper()).idle()
        val root = sdk.window.decorView
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        // Relative to the test's working directory.
        val file = File("target/start.png").absoluteFile
        file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Shown: ${sdk.supportFragmentManager.fragments.joinToString { it.javaClass.simpleName }}; screen: $file")
    }
}
