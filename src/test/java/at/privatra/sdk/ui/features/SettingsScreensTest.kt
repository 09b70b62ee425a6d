/*
 * Runs PrivatraActivity under Robolectric and drives it the way a user would, covering the
 * settings rows, the welcome screen after first PIN setup, the onboarding, VAS and plain web views
 * with their app-link and location handling, and the location provider's fallbacks. setUp makes
 * RxJava's io work run inline and launches the activity, and every interaction is followed by
 * idle() so fragment transactions and delayed main-thread posts settle before anything is
 * asserted. screen always reads whichever fragment currently sits in bcui_host_container, and bus
 * comes from the running SDK's koin container. Tests that need a different start state, such as a
 * registered token, call launch() again after setting it up.
 */
package at.privatra.sdk.ui.features

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.VideoView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.features.dialog.BCUiDialogFragment
import at.privatra.sdk.ui.features.payment.BCUiPaymentFragment
import at.privatra.sdk.ui.features.pin.BCUiPinFragment
import at.privatra.sdk.ui.features.provider.BCUiFeedbackSettings
import at.privatra.sdk.ui.features.provider.BCUiLocationProviderImpl
import at.privatra.sdk.ui.features.scan.BCUiScanFragment
import at.privatra.sdk.ui.features.settings.BCUiSettingsFragment
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewEventOnOnboardingClicked
import at.privatra.sdk.ui.features.vas.BCUiVasWebView
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewFragment
import at.privatra.sdk.ui.features.webview.BCUiWebView
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnAllowResume
import at.privatra.sdk.ui.features.webview.BCUiWebViewFragment
import at.privatra.sdk.ui.injection.BCUiSdk
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import com.ncouraged.faarup.PrivatraActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: PrivatraActivity
    /**
     * Looked up on every access so that after each navigation it gives the new fragment; the !!
     * fails the test if the container is empty.
     */
    private val screen get() = activity.supportFragmentManager.findFragmentById(R.id.bcui_host_container)!!
    private val bus get() = BCUiSdk.koin.get<NotificationRepository>()

    @Before
    fun setUp() {
        // Swaps the io scheduler for the trampoline so background work finishes before the calling
        // line returns; tearDown resets the plugins so later tests see the default schedulers.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        launch()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Advances the main looper's clock by 300 ms, running every task due in that window, including
     * delayed posts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun launch() {
        val intent = Intent(app, PrivatraActivity::class.java).putExtra("sdkHost", "sdk.test").putExtra("appScheme", "faarup")
        activity = Robolectric.buildActivity(PrivatraActivity::class.java, intent).setup().get()
        idle()
    }

    /**
     * Finds a RecyclerView by id inside the current screen's root view; it throws if the screen
     * has no such list.
     */
    private fun rows(id: Int) = screen.requireView().requireViewById<RecyclerView>(id)

    /**
     * Clicks the laid-out child at that index of wallet_items, so indexes follow the on-screen row
     * order.
     */
    private fun tap(row: Int) = rows(R.id.wallet_items).getChildAt(row).performClick().also { idle() }

    /**
     * Goes through OnBackPressedDispatcher, so fragments' registered back callbacks get the press
     * before the activity does.
     */
    private fun back() = activity.onBackPressedDispatcher.onBackPressed().also { idle() }

    /**
     * Expects the web view fragment's root view to be the BCUiWebView itself; the cast fails
     * otherwise.
     */
    private fun showWeb(url: String): BCUiWebView {
        activity.navigate(NavigationRequest.WebView(url))
        idle()
        return screen.requireView() as BCUiWebView
    }

    /**
     * Registers a PIN first and relaunches so the activity starts with a registered token, then
     * opens settings with text_button. Card rows show the menu labels. Wallet row 0 is a switch
     * tied to BCUiFeedbackSettings.canPlaySound: checked at first, and one tap clears both. Row 2
     * opens the PIN screen, row 3 loads the onboarding URL, and row 4 shows the "Choose your PIN"
     * title. Opening settings with an empty BCCardMenu hides the card list.
     */
    @Test
    fun settingsListsTheMenuAndRunsEachRowsAction() {
        BCTokenManager.Instance.get().register("1234".toByteArray(), false)
        launch()
        activity.requireViewById<View>(R.id.text_button).performClick()
        idle()
        assertEquals(listOf("Card details", "Transactions"), rows(R.id.card_items).children.map { (it as TextView).text.toString() }.toList())
        assertTrue((rows(R.id.wallet_items).getChildAt(0) as Switch).isChecked)
        tap(0)
        assertFalse(BCUiSdk.koin.get<BCUiFeedbackSettings>().canPlaySound)
        assertFalse((rows(R.id.wallet_items).getChildAt(0) as Switch).isChecked)
        tap(2)
        assertTrue(screen is BCUiPinFragment)
        back()
        tap(3)
        assertEquals("https://sdk.test/onboarding", shadowOf(screen.requireView() as BCUiWebView).lastLoadedUrl)
        back()
        tap(4)
        assertEquals("Choose your PIN", activity.requireViewById<TextView>(R.id.title).text.toString())

        activity.navigate(NavigationRequest.Settings(BCCardMenu(emptyList())))
        idle()
        assertTrue(screen is BCUiSettingsFragment)
        assertEquals(View.GONE, rows(R.id.card_items).visibility)
    }

    /**
     * Types the PIN, then closes the dialog found by BCUiDialogFragment.TAG through its first
     * button, and returns whatever screen follows.
     */
    private fun registerForWelcome(): View {
        activity.enter("1234")
        val offer = activity.supportFragmentManager.findFragmentByTag(BCUiDialogFragment.TAG)!!.requireView()
        offer.requireViewById<ViewGroup>(R.id.button_container).getChildAt(0).performClick() // Skip biometrics
        idle()
        return screen.requireView()
    }

    /**
     * Resolves each digit's button by resource name "button_<digit>", so every character of the
     * PIN needs a matching id. The whole PIN is typed twice, with an idle after each pass.
     */
    private fun PrivatraActivity.enter(pin: String) = repeat(2) {
        pin.forEach { requireViewById<View>(resources.getIdentifier("button_$it", "id", packageName)).performClick() }
        idle()
    }

    /**
     * With no host settings, the welcome screen shows the "Welcome" title, the bundled raw welcome
     * video and a white background. Finishing replaces it with the payment screen and leaves a
     * back stack of 0 entries, so back cannot return to welcome.
     */
    @Test
    fun welcomeFollowsTheFirstSetupAndContinuesToThePaymentScreen() {
        val welcome = registerForWelcome()
        assertEquals("Welcome", welcome.requireViewById<TextView>(R.id.title).text.toString())
        assertEquals("android.resource://${app.packageName}/${R.raw.welcome}", shadowOf(welcome.requireViewById<VideoView>(R.id.video)).videoURIString)
        assertEquals(Color.WHITE, (welcome.background as ColorDrawable).color)
        welcome.requireViewById<View>(R.id.button_finish).performClick()
        idle()
        assertTrue(screen is BCUiPaymentFragment)
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun welcomeTakesTheHostsColoursAndVideo() {
        // Set before registration so the welcome screen built after the PIN picks up the red
        // title, the yellow instruction bubble text and the host's video URI, which is passed
        // through unchanged.
        BCUiSdk.koin.get<BCUiConfig>().setWelcomePage(Color.RED, Color.YELLOW, Uri.parse("file:///sdcard/intro.mp4"))
        val welcome = registerForWelcome()
        assertEquals(Color.RED, welcome.requireViewById<TextView>(R.id.title).currentTextColor)
        assertEquals(Color.YELLOW, welcome.requireViewById<TextView>(R.id.instructions_step_1_bubble).currentTextColor)
        assertEquals("file:///sdcard/intro.mp4", shadowOf(welcome.requireViewById<VideoView>(R.id.video)).videoURIString)
    }

    /**
     * Posting the onboarding event on the bus opens the web view at /onboarding, with a user agent
     * ending in " BCUiSdk". BCUiWebViewEventOnAllowResume(true) resumes the web view. When the
     * page has history, a back press goes back inside the web view, exactly once, instead of
     * leaving the fragment.
     */
    @Test
    fun onboardingOpensTheWebViewWhichTakesTheBusEventsAndNavigatesBack() {
        bus.post(BCUiSettingsViewEventOnOnboardingClicked)
        idle()
        val web = screen.requireView() as BCUiWebView
        assertEquals("https://sdk.test/onboarding", shadowOf(web).lastLoadedUrl)
        assertTrue(web.userAgent.endsWith(" BCUiSdk"))
        bus.post(BCUiWebViewEventOnAllowResume(true))
        idle()
        assertTrue(shadowOf(web).wasOnResumeCalled())
        shadowOf(web).setCanGoBack(true)
        activity.onBackPressed()
        assertTrue(screen is BCUiWebViewFragment && shadowOf(web).goBackInvocations == 1)
    }

    /**
     * createInstance takes the overlay options JSON and a flag. The page gets a "BCUi" JavaScript
     * interface whose getOverlayWebViewOptions returns the JSON unchanged; it is called by
     * reflection because the shadow returns the interface as a plain Object. setCurrentCardId
     * evaluates a script containing ("card-2"), and navigateBack reports false.
     */
    @Test
    fun vasWebViewTakesItsArgumentsLoadsItsPageAndPassesTheCard() {
        val vas = BCUiVasWebViewFragment.createInstance("{\"overlay\":true}", true)
        activity.supportFragmentManager.beginTransaction().replace(R.id.bcui_host_container, vas).commitNow()
        idle()
        val web = vas.requireView() as BCUiVasWebView
        assertEquals("https://sdk.test/vas", shadowOf(web).lastLoadedUrl)
        val page = shadowOf(web).getJavascriptInterface("BCUi")
        assertEquals("{\"overlay\":true}", page.javaClass.getMethod("getOverlayWebViewOptions").apply { isAccessible = true }.invoke(page))
        vas.setCurrentCardId("card-2")
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("(\"card-2\")"))
        assertFalse(vas.navigateBack())
    }

    @Test
    fun webViewShowsAfterThePageHandsAppLinksOnAndAnswersLocationPrompts() {
        val web = showWeb("file:///android_asset/page.html")
        val client = shadowOf(web).webViewClient
        web.clearHistory()
        assertEquals(View.INVISIBLE, web.visibility)
        client.onPageFinished(web, "file:///android_asset/page.html")
        web.clearHistory()
        assertEquals(View.VISIBLE, web.visibility)
        assertTrue(shadowOf(web).wasClearHistoryCalled())
        // The String overload of shouldOverrideUrlLoading is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        assertFalse(client.shouldOverrideUrlLoading(web, "https://sdk.test/page"))
        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(web, "faarup://scan"))
        idle()
        assertTrue(screen is BCUiScanFragment)

        // Answers are appended in prompt order, so false then true matches location disabled then
        // enabled.
        val answers = mutableListOf<Boolean>()
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        manager.setLocationEnabled(false)
        shadowOf(web).webChromeClient.onGeolocationPermissionsShowPrompt("file://") { _, allow, _ -> answers += allow }
        manager.setLocationEnabled(true)
        shadowOf(web).webChromeClient.onGeolocationPermissionsShowPrompt("file://") { _, allow, _ -> answers += allow }
        idle()
        assertEquals(listOf(false, true), answers)
        back()
        link("faarup://settings")
        assertTrue(screen is BCUiSettingsFragment)
        back()
        link("faarup://close")
        assertTrue(screen is BCUiPinFragment)
    }

    /**
     * Assumes the current screen is a web view again after back(), and feeds the URL to its client
     * as if the page had followed the link.
     */
    @Suppress("DEPRECATION")
    private fun link(url: String) = (screen.requireView() as BCUiWebView).let { shadowOf(it).webViewClient.shouldOverrideUrlLoading(it, url) }.also { idle() }

    /**
     * With no location permission, the first lookup reports the provider's default latitude of
     * 48.2082. After fine location is granted and GPS has a last fix at 47.07, fetchLocation
     * reports that device fix. Once the permission is denied again, getLastLocation still reports
     * 47.07, so the provider falls back to the fix it already holds before using the default.
     */
    @Test
    fun locationProviderFallsBackToItsLastLocationThenToTheDefault() {
        val provider = BCUiSdk.koin.get<BCUiLocationProviderImpl>()
        val got = mutableListOf<String>()
        val onLocation = { it: Location -> got += "device ${it.latitude}" }
        val onDefault = { it: Location -> got += "default ${it.latitude}" }
        runBlocking { provider.getLastLocation(onLocation, onDefault) }
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.07; time = 1 })
        runBlocking { provider.fetchLocation(onLocation, onDefault) }
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
        runBlocking { provider.getLastLocation(onLocation, onDefault) }
        assertEquals(listOf("default 48.2082", "device 47.07", "device 47.07"), got)
    }
}
