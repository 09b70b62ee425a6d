/*
 * Sends messages to the Firebase core plugin's channels, as Dart would, on MainActivity's engine,
 * and decodes the replies with PluginMessageCodec. It also checks that the codec refuses a
 * PluginConfig whose required field is null, naming that field in the error.
 */
package com.ncouraged.faarup

import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import plugin.codec.PluginConfig
import plugin.codec.PluginMessageCodec
import plugin.codec.PluginOptions

@RunWith(RobolectricTestRunner::class)
class FirebaseCoreTest {
    private val codec = PluginMessageCodec.INSTANCE

    @Test
    fun initializeCoreAnswersTheDefaultAppFromTheOptionStrings() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A null message is enough on the core channel. The reply nests the app list one list
        // deep.
        val reply = DartSide(activity.flutterEngine).message(FlutterFirebaseCorePlugin.CHANNEL, codec, null)
        val app = ((reply as List<*>)[0] as List<*>).single() as PluginConfig
        assertEquals("[DEFAULT]", app.name)
        // The default app's options come from the app's string resources.
        assertEquals(activity.getString(R.string.google_app_id), app.options.appId)
        assertEquals(activity.getString(R.string.project_id), app.options.projectId)
    }

    @Test
    fun initializeAppAnswersTheNamedAppWithTheOptionsSent() {
        val engine = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine
        val options = PluginOptions("key", "id", "sender", "project", measurementId = "G-1")
        // The arguments are a list of the app name followed by the options.
        val reply = DartSide(engine).message(FlutterFirebaseCorePlugin.INITIALIZE_APP, codec, arrayListOf("second", options))
        val app = (reply as List<*>).single() as PluginConfig
        assertEquals("second", app.name)
        assertEquals(options.toList(), app.options.toList())
        assertEquals(true, app.enabled)
    }

    @Test
    fun aNullNameOptionsOrPluginConstantsIsRefused() {
        // Each round nulls one field and fills the other two, so each error must name exactly the
        // nulled field.
        for (field in listOf("name", "options", "pluginConstants")) {
            val config = PluginConfig().apply {
                name = if (field == "name") null else "app"
                options = if (field == "options") null else PluginOptions("key", "id", "sender", "project")
                pluginConstants = if (field == "pluginConstants") null else HashMap()
            }
            // flip sets the encoded buffer up for reading from its start before decoding.
            val error = assertThrows(IllegalStateException::class.java) { codec.decodeMessage(codec.encodeMessage(config)!!.flip()) }
            assertEquals("Nonnull field \"$field\" is null.", error.message)
        }
    }
}
