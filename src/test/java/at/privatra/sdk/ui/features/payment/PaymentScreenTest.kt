/*
 * Unlocks PrivatraActivity with server payments from the token SDK and checks the payment screen's
 * layout, window flags, carousel, overlay areas and charge flow. open() registers PIN 1234 on a
 * token manager set up for "sdk.test", builds the activity, applies the host config, types the PIN
 * and waits until the screen is usable, recording whether the content stayed hidden while the
 * progress view showed. await() polls with main-looper idles and real sleeps so background threads
 * can progress. Uncaught exceptions on any thread are collected, and tearDown fails the test if
 * there were any.
 */
package at.privatra.sdk.ui.features.payment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnForgotPin
import at.privatra.sdk.ui.injection.BCUiSdk
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import com.ncouraged.faarup.PrivatraActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.Collections
import java.util.Locale

/** The payment screen's jobs in the SDK's host once unlocked, with payments from the server. */
@RunWith(RobolectricTestRunner::class)
class PaymentScreenTest {
    private val server get() = BCTokenManager.Instance.get().server
    private lateinit var controller: ActivityController<PrivatraActivity>
    private val activity get() = controller.get()
    /**
     * Set by open(): true only when the payment root was not visible while the progress view was
     * shown.
     */
    private var hidden = false
    private val bus get() = BCUiSdk.koin.get<NotificationRepository>()
    /**
     * Synchronized because the uncaught-exception handler can run on any thread that fails.
     */
    private val crashes = Collections.synchronizedList(mutableListOf<Throwable>())

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        Thread.setDefaultUncaughtExceptionHandler(null)
        // Runs after the handler is cleared, so a crash on any thread during the test fails it
        // here even if every assertion passed.
        assertEquals(listOf<Throwable>(), crashes)
    }

    /**
     * The config block runs after the activity is set up but before the PIN is typed, so the
     * payment screen built after unlocking picks it up. The progress view is reached by position,
     * as the second child of the content view's first child, so the activity layout must keep that
     * order. idle(250) lets the screen's delayed work run before waiting for the cancel button to
     * show and the progress view to go.
     */
    private fun open(sandbox: Boolean = true, configure: BCUiConfig.() -> Unit = {}) {
        val app = RuntimeEnvironment.getApplication()
        BCTokenManager.Instance.initialize(app, BCTokenManager.Environment.PRODUCTION, "sdk.test").register("1234".toByteArray(), false)
        val intent = Intent(app, PrivatraActivity::class.java).putExtra("sdkHost", "sdk.test").putExtra("isSandbox", sandbox)
        controller = Robolectric.buildActivity(PrivatraActivity::class.java, intent).setup()
        BCUiSdk.koin.get<BCUiConfig>().configure()
        listOf(R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4).forEach { view<View>(it).performClick() }
        await { activity.findViewById<View>(R.id.paymentRootContainer) != null }
        val progress = (view<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1)
        hidden = !visible(R.id.paymentRootContainer) && progress.isShown
        idle(250)
        await { visible(R.id.cancelButton) && !progress.isShown }
    }

    /**
     * With the default 0 it runs only tasks already due and leaves the looper clock where it is.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Checks the condition after each idle, and throws IllegalStateException "timed out" once 6000
     * ms of real time have passed; the 10 ms sleep gives background threads time to post their
     * results.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 6000
        while (idle().let { !condition() }) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    private fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!
    private fun visible(id: Int) = view<View>(id).visibility == View.VISIBLE
    /**
     * Sends one touch event at (0, 0) with the given action and zero times, as if a finger went
     * down or up on the view.
     */
    private fun press(id: Int, action: Int) = view<View>(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))

    /**
     * With the custom header and footer on, the content stays hidden during progress, the custom
     * header pager replaces the card header, the background is transparent and the footer is
     * opaque. The window is FLAG_SECURE, with brightness 1 while resumed and back to
     * BRIGHTNESS_OVERRIDE_NONE on pause. Resuming applies the current default locale. A card
     * change moves the pager to item 1 and switches the footer script to hideHeaderInput(). Back
     * goes to the VAS web view's history without finishing.
     */
    @Test
    fun screenShowsCardsVasFooterAndCustomPartsAfterItsProgress() {
        open(sandbox = false) { enableTransparentBackground = true; enableCustomHeader = true; enableCustomFooter = true }
        assertTrue(hidden && visible(R.id.paymentRootContainer) && visible(R.id.footerContainer))
        assertTrue(visible(R.id.customHeaderViewPager) && !visible(R.id.cardHeaderContainer))
        assertEquals(Color.TRANSPARENT, (view<View>(R.id.paymentRootContainer).background as ColorDrawable).color)
        assertEquals(1f, view<View>(R.id.customFooterWebView).alpha)
        assertTrue(activity.window.attributes.flags and LayoutParams.FLAG_SECURE != 0)
        assertEquals(1f, activity.window.attributes.screenBrightness)
        controller.pause()
        assertEquals(LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.window.attributes.screenBrightness)
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        controller.resume()
        assertEquals(Locale.GERMANY, activity.resources.configuration.locales[0])
        // Restores the default locale so later tests do not run in German.
        Locale.setDefault(locale)

        val footer = shadowOf(view<WebView>(R.id.customFooterWebView))
        assertEquals("showHeaderInput()", footer.lastEvaluatedJavascript)
        // Posted off the main thread, as the token SDK does; the views change on the main thread only.
        val offMain = { event: Any -> Thread { bus.post(event) }.apply { start() }.join() }
        offMain(BCUiCardViewEventOnCardChanged("card-2"))
        // Right after the off-main post the footer script has not changed yet; the change only
        // shows after the main looper runs.
        assertEquals("showHeaderInput()", footer.lastEvaluatedJavascript)
        await { view<ViewPager2>(R.id.viewPager).currentItem == 1 && !visible(R.id.headerPreview) }
        assertEquals("hideHeaderInput()", footer.lastEvaluatedJavascript)
        offMain(BCUiPinViewEventOnForgotPin)
        await { visible(R.id.swipeUpHint) }
        val vas = shadowOf(view<WebView>(R.id.webView)).apply { setCanGoBack(true) }
        activity.onBackPressed()
        assertTrue(vas.goBackInvocations == 1 && !activity.isFinishing)
    }

    /**
     * The pager holds two cards that the forward and back buttons step through. Cancel does
     * nothing to the pager while no payment is pending. After a CONFIRM state, cancel disables the
     * back button and the pager and hides itself. The server balance for card-1 is then expected
     * to be 2500 after confirmPayment.
     */
    @Test
    fun carouselFollowsTheRepositoryAndCancelLocksIt() {
        open()
        val pager = view<ViewPager2>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.itemCount)
        view<View>(R.id.forwardButton).performClick()
        await { pager.currentItem == 1 }
        view<View>(R.id.backButton).performClick()
        await { pager.currentItem == 0 }
        view<View>(R.id.cancelButton).performClick()
        idle()
        assertTrue(pager.isEnabled)
        server.pushPaymentState("card-1", 120, "CONFIRM")
        view<View>(R.id.cancelButton).performClick()
        await { !view<View>(R.id.backButton).isEnabled }
        assertFalse(pager.isEnabled || visible(R.id.cancelButton))
        server.confirmPayment("card-1")
        assertEquals(2500L, server.balance("card-1"))
    }

    /**
     * Before a payment, only the barcode and card-info areas show. A CONFIRM state leaves only the
     * payment overlay area visible. Each area carries a content description, except the waiting
     * area.
     */
    @Test
    fun cellShowsThePaymentOverlayAreaForAPayment() {
        open()
        val areas = listOf(R.id.fragmentContainerBarcode, R.id.fragmentContainerCardInfo, R.id.fragmentContainerCardOverlay,
            R.id.fragmentContainerPaymentOverlay, R.id.fragmentContainerWaiting)
        assertEquals(listOf(true, true, false, false, false), areas.map(::visible))
        server.pushPaymentState("card-1", 120, "CONFIRM")
        await { visible(R.id.fragmentContainerPaymentOverlay) }
        assertEquals(listOf(false, false, false, true, false), areas.map(::visible))
        assertEquals(listOf("BARCODE_VIEW", "CARD_INFO_VIEW", "CARD_OVERLAY_VIEW", "PAYMENT_OVERLAY_VIEW", null),
            areas.map { view<View>(it).contentDescription })
    }

    /**
     * The amount of 120 is shown as €1.20. The confirm button is held for 500 ms of looper time
     * and then released, after which the server balance is still expected to be 2500. A second
     * press held for 800 ms leads to the "New balance: €23.80" message, which is 2500 − 120 = 2380
     * cents, and then back to the barcode view.
     */
    @Test
    fun heldConfirmChargesThenSuccessShowsTheNewBalanceAndReloads() {
        open()
        server.pushPaymentState("card-1", 120, "CONFIRM")
        await { visible(R.id.fragmentContainerPaymentOverlay) }
        assertEquals("€1.20", view<TextView>(R.id.amount).text)
        press(R.id.confirmButton, MotionEvent.ACTION_DOWN)
        idle(500)
        press(R.id.confirmButton, MotionEvent.ACTION_UP)
        idle(800)
        assertEquals(2500L, server.balance("card-1"))
        press(R.id.confirmButton, MotionEvent.ACTION_DOWN)
        idle(800)
        await { view<TextView>(R.id.messageText).text == "New balance: €23.80" }
        await { visible(R.id.fragmentContainerBarcode) && !visible(R.id.fragmentContainerPaymentOverlay) }
    }

    /**
     * A card change and a payment state arrive while the scan screen is open, and going back shows
     * the payment overlay. Detaching and reattaching the card container must leave exactly one
     * child fragment, so reattaching does not add a second card view. The header back button then
     * finishes the activity.
     */
    @Test
    fun screenComesBackWithOneCardContainerAndItsHeaderAction() {
        open()
        activity.navigate(NavigationRequest.Scan)
        idle()
        bus.post(BCUiCardViewEventOnCardChanged("card-2"))
        server.pushPaymentState("card-1", 120, "CONFIRM")
        idle()
        activity.onBackPressed()
        await { visible(R.id.fragmentContainerPaymentOverlay) }
        val cards = activity.supportFragmentManager.fragments[0].childFragmentManager.findFragmentById(R.id.cardContainer)!!
        cards.parentFragmentManager.beginTransaction().detach(cards).commitNow()
        cards.parentFragmentManager.beginTransaction().attach(cards).commitNow()
        assertEquals(1, cards.childFragmentManager.fragments.size)
        view<View>(R.id.headerBackButton).performClick()
        assertTrue(activity.isFinishing)
    }
}
