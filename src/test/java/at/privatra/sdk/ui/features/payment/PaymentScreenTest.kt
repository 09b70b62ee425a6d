package at.privatra.sdk.ui.features.payment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.notification.BCUiEventListener
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnForgotPin
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.features.provider.BCUiLoadingViewProvider
import at.privatra.sdk.ui.injection.BCUiSdk
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.Locale

/** The payment screen's jobs, with the screen hosted as the SDK's host shows it and payments from the server. */
@RunWith(RobolectricTestRunner::class)
class PaymentScreenTest {

    class Host : AppCompatActivity(), BCUiNavigationHandler, BCUiEventListener, BCUiLoadingViewProvider {
        val requests = mutableListOf<NavigationRequest>()
        val progress = mutableListOf<Boolean>()
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.BCUi_Theme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = R.id.bcui_host_container })
        }
        override fun navigate(request: NavigationRequest) { requests += request }
        override fun showProgress(visible: Boolean) { progress += visible }
        override fun onEvent(event: Any) = Unit
        override fun getLoadingView(style: BCUiLoadingIndicatorStyle) = Fragment()
    }

    private lateinit var controller: ActivityController<Host>
    private var hiddenAtFirst = false
    private val host get() = controller.get()
    private val server get() = BCTokenManager.Instance.get().server

    private fun start(sandbox: Boolean = true, configure: BCUiConfig.() -> Unit = {}) {
        controller = Robolectric.buildActivity(Host::class.java)
        BCUiSdk.start(RuntimeEnvironment.getApplication(), "sdk.test", "faarup", sandbox, host, host, host)
        BCUiSdk.koin.get<BCUiConfig>().configure()
        controller.setup()
        host.supportFragmentManager.beginTransaction()
            .replace(R.id.bcui_host_container, BCUiPaymentFragment.createInstance()).commitNow()
        hiddenAtFirst = !visible(R.id.paymentRootContainer)
        idle(250)
        await { view<View>(R.id.cancelButton).visibility == View.VISIBLE }
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 6000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    private fun <T : View> view(id: Int): T = host.findViewById<T>(id)!!
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun visible(id: Int) = view<View>(id).visibility == View.VISIBLE

    @Test
    fun paymentScreenShowsCardsVasFooterAndCustomPartsAfterItsProgress() {
        start(sandbox = false) { enableTransparentBackground = true; enableCustomHeader = true; enableCustomFooter = true }
        assertTrue(hiddenAtFirst && host.progress.first() && !host.progress.last())
        assertTrue(visible(R.id.paymentRootContainer) && visible(R.id.customHeaderViewPager) && visible(R.id.footerContainer))
        assertFalse(visible(R.id.cardHeaderContainer))
        assertEquals(Color.TRANSPARENT, (view<View>(R.id.paymentRootContainer).background as ColorDrawable).color)
        assertEquals(1f, view<View>(R.id.customFooterWebView).alpha)
        assertTrue(host.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        assertEquals(1f, host.window.attributes.screenBrightness)
        val footer = shadowOf(view<WebView>(R.id.customFooterWebView))
        assertEquals("showHeaderInput()", footer.lastEvaluatedJavascript)

        val bus = BCUiSdk.koin.get<NotificationRepository>()
        bus.post(BCUiCardViewEventOnCardChanged("card-2"))
        await { view<ViewPager2>(R.id.viewPager).currentItem == 1 && !visible(R.id.headerPreview) }
        assertEquals("hideHeaderInput()", footer.lastEvaluatedJavascript)
        bus.post(BCUiPinViewEventOnForgotPin)
        assertTrue(visible(R.id.swipeUpHint))

        controller.pause()
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, host.window.attributes.screenBrightness)
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        controller.resume()
        assertEquals(Locale.GERMANY, host.resources.configuration.locales[0])
        Locale.setDefault(locale)
    }

    @Test
    fun carouselFollowsTheRepositoryAndCancelLocksIt() {
        start()
        val pager = view<ViewPager2>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.itemCount)
        view<View>(R.id.forwardButton).performClick()
        await { pager.currentItem == 1 }
        view<View>(R.id.forwardButton).performClick()
        view<View>(R.id.backButton).performClick()
        await { pager.currentItem == 0 }

        server.pushPaymentState("card-1", 120, "CONFIRM")
        view<View>(R.id.cancelButton).performClick()
        await { !view<View>(R.id.backButton).isEnabled }
        assertFalse(pager.isEnabled || visible(R.id.cancelButton))
        server.confirmPayment("card-1")
        assertEquals(2500L, server.balance("card-1"))
    }

    @Test
    fun cellShowsThePaymentOverlayAreaForAPayment() {
        start()
        assertTrue(visible(R.id.fragmentContainerBarcode) && visible(R.id.fragmentContainerCardInfo))
        server.pushPaymentState("card-1", 120, "CONFIRM")
        await { visible(R.id.fragmentContainerPaymentOverlay) }
        assertFalse(visible(R.id.fragmentContainerBarcode) || visible(R.id.fragmentContainerCardInfo))
        assertFalse(visible(R.id.fragmentContainerCardOverlay) || visible(R.id.fragmentContainerWaiting))
        assertEquals(
            listOf("BARCODE_VIEW", "CARD_INFO_VIEW", "CARD_OVERLAY_VIEW", "PAYMENT_OVERLAY_VIEW"),
            listOf(R.id.fragmentContainerBarcode, R.id.fragmentContainerCardInfo, R.id.fragmentContainerCardOverlay,
                R.id.fragmentContainerPaymentOverlay).map { view<View>(it).contentDescription }
        )
    }

    @Test
    fun heldConfirmChargesThenSuccessShowsTheNewBalanceAndReloads() {
        start()
        server.pushPaymentState("card-1", 120, "CONFIRM")
        await { visible(R.id.fragmentContainerPaymentOverlay) }
        assertEquals("€1.20", text(R.id.amount))
        val confirm = view<View>(R.id.confirmButton)
        confirm.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        idle(500)
        confirm.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle(800)
        assertEquals(2500L, server.balance("card-1"))
        confirm.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        idle(800)
        await { server.balance("card-1") == 2380L && host.findViewById<View>(R.id.messageText) != null }
        await {
            BCTokenManager.Instance.get().refreshWallet()
            text(R.id.messageText) == "New balance: €23.80"
        }
        await { visible(R.id.fragmentContainerBarcode) }
        assertFalse(visible(R.id.fragmentContainerPaymentOverlay))
    }

    @Test
    fun headerBackButtonRunsTheHeaderAction() {
        start()
        view<View>(R.id.headerBackButton).performClick()
        assertEquals(listOf(NavigationRequest.Back), host.requests)
    }
}
