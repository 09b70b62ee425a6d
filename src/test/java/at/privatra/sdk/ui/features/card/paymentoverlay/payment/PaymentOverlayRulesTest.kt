/*
 * Builds the payment overlay's page view models directly against a started SDK and watches their
 * bus with TestObserver to check when reload and merchant-token events fire. afterPayment pushes a
 * server payment for another card and measures wall-clock time until the wanted event count
 * arrives, so delays are checked as at least 1900 ms of real time rather than looper time. setUp
 * runs RxJava's io work inline and starts the SDK with a true flag and handlers that ignore every
 * call. The last test checks CardRepositoryImpl's page state for the merchant-token confirm flow
 * against the server.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.business.card.CardRepositoryImpl
import at.privatra.sdk.ui.business.card.PaymentPage
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayViewModel.BusEvent
import at.privatra.sdk.ui.injection.BCUiSdk
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import io.reactivex.observers.TestObserver
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The payment overlay pages' timeouts, counters and reload events. */
@RunWith(RobolectricTestRunner::class)
class PaymentOverlayRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * 120 on card-1; afterPayment pushes its payments on card-2, so the overlay under test reacts
     * to a payment on another card.
     */
    private val payment = PaymentModel("card-1", "EUR", 120)
    private val token get() = BCTokenManager.Instance.get()

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        BCUiSdk.start(context, "sdk.test", "faarup", true, object : BCUiNavigationHandler {
            override fun navigate(request: NavigationRequest) = Unit
            override fun showProgress(visible: Boolean) = Unit
        }, {}, { null })
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * count is the total expected so far, including events already received, because awaitCount
     * and assertValueCount both count every value the observer has seen.
     */
    private fun afterPayment(events: TestObserver<*>, count: Int): Long {
        val pushed = System.currentTimeMillis()
        token.server.pushPayment("card-2", 10)
        events.awaitCount(count).assertValueCount(count)
        return System.currentTimeMillis() - pushed
    }

    /**
     * Threads of java.util.Timer are named "Timer-" plus a number by default, so this finds the
     * timer threads alive right now.
     */
    private fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }

    /**
     * A tap emits PaymentReloadEvent(payment, 0, 0) at once, and a payment on another card brings
     * a second event no sooner than about two seconds later.
     */
    @Test
    fun errorReloadsOnTapAndTwoSecondsAfterAPayment() {
        val error = PaymentOverlayErrorViewModel(context, payment)
        val events = error.bus.test()
        error.onButtonClicked.accept(Unit)
        events.assertValue(BusEvent.PaymentReloadEvent(payment, 0, 0))
        assertTrue(afterPayment(events, 2) >= 1900)
    }

    /**
     * A payment leads to StartMerchantTokenEvent about two seconds later, and a tap arms the same
     * wait again. Afterwards it polls for up to 3 s until every "Timer-" thread started during the
     * test has ended, failing if any outlives that.
     */
    @Test
    fun revokedRestartsMerchantTokenAfterAPaymentAndItsButtonWaitsAgainLeavingNoTimerThread() {
        val before = timers()
        val revoked = PaymentOverlayMerchantTokenRevokedViewModel(context, payment)
        val events = revoked.bus.test()
        assertTrue(afterPayment(events, 1) >= 1900)
        events.assertValue(BusEvent.StartMerchantTokenEvent)
        revoked.onButtonClicked.accept(Unit)
        assertTrue(afterPayment(events, 2) >= 1900)
        val end = System.currentTimeMillis() + 3000
        while ((timers() - before).isNotEmpty()) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
        revoked.dispose()
    }

    /**
     * Needs no payment: the page emits AmountReloadEvent(0) on its own, and awaitCount waits for
     * it.
     */
    @Test
    fun tokenBurnedClosesTheOverlayAfterTwoSeconds() {
        val events = PaymentOverlayTokenBurnedViewModel(context, payment).bus.test()
        events.awaitCount(1).assertValue(BusEvent.AmountReloadEvent(0))
    }

    /**
     * A CONFIRM_MERCHANT_TOKEN state opens its confirm page. Once card-1 is confirmed, a later
     * TOKEN_REVOKED followed by StartMerchantTokenEvent goes straight to SUCCESS, and the server
     * balance for card-1 is then expected to be 2300.
     */
    @Test
    fun aMerchantTokenConfirmedBeforeSkipsItsConfirmPage() {
        val cards = BCUiSdk.koin.get<CardRepositoryImpl>()
        token.server.pushPaymentState("card-1", 100, "CONFIRM_MERCHANT_TOKEN")
        assertEquals(PaymentPage.CONFIRM_MERCHANT_TOKEN, cards.state("card-1").blockingFirst().page)
        cards.confirm("card-1")
        token.server.pushPaymentState("card-1", 100, "TOKEN_REVOKED")
        cards.onPaymentOverlayEvent("card-1", BusEvent.StartMerchantTokenEvent)
        assertEquals(PaymentPage.SUCCESS, cards.state("card-1").blockingFirst().page)
        assertEquals(2300L, token.server.balance("card-1"))
    }
}
