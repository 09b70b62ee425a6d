package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.business.card.CardRepositoryImpl
import at.privatra.sdk.ui.business.card.PaymentPage
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayViewModel.BusEvent
import at.privatra.sdk.ui.injection.BCUiSdk
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The payment overlay pages' timeouts, counters and reload events. */
@RunWith(RobolectricTestRunner::class)
class PaymentOverlayRulesTest {

    private val context = RuntimeEnvironment.getApplication()
    private val payment = PaymentModel("card-1", "EUR", 120)
    private val token get() = BCTokenManager.Instance.get()

    @Before
    fun startSdk() {
        val host = object : BCUiNavigationHandler {
            override fun navigate(request: NavigationRequest) = Unit
            override fun showProgress(visible: Boolean) = Unit
        }
        BCUiSdk.start(context, "sdk.test", "faarup", true, host, {}, { null })
    }

    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 6000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Pushes payments until the page has seen one; returns the time of the first push. */
    private fun pushPaymentsUntil(condition: () -> Boolean): Long {
        val first = System.currentTimeMillis()
        until { token.server.pushPayment("card-2", 10); condition() }
        return first
    }

    @Test
    fun errorReloadsOnTapAndTwoSecondsAfterTheFirstPaymentNotification() {
        val error = PaymentOverlayErrorViewModel(context, payment)
        val events = error.bus.test()
        until { error.onButtonClicked.hasObservers() && error.onNextClicked.hasObservers() }
        error.onButtonClicked.accept(Unit)
        events.awaitCount(1).assertValue(BusEvent.PaymentReloadEvent(payment, 0, 0))
        // The tap cancelled the first timer; the notification's timeout runs on a fresh one.
        val pushed = pushPaymentsUntil { events.valueCount() == 2 }
        assertTrue(System.currentTimeMillis() - pushed >= 1900)
    }

    @Test
    fun revokedRestartsTheMerchantTokenFlowAfterANotificationAndItsButtonWaitsAgain() {
        val revoked = PaymentOverlayMerchantTokenRevokedViewModel(context, payment)
        val events = revoked.bus.test()
        val pushed = pushPaymentsUntil { events.valueCount() == 1 }
        assertTrue(System.currentTimeMillis() - pushed >= 1900)
        events.assertValue(BusEvent.StartMerchantTokenEvent)
        revoked.onButtonClicked.accept(Unit)
        Thread.sleep(300)
        assertEquals(1, events.valueCount())
        pushPaymentsUntil { events.valueCount() == 2 }
    }

    @Test
    fun successShowsTheNewBalanceAfterTheWalletUpdateThenAsksForAnAmountReload() {
        val success = PaymentOverlaySuccessViewModel(context, payment)
        val events = success.bus.test()
        val messages = success.message.test()
        until { token.refreshWallet(); messages.valueCount() == 1 }
        messages.assertValue("New balance: €25.00")
        events.awaitCount(1).assertValue(BusEvent.AmountReloadEvent(0))
    }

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
