/*
 * Starts the UI SDK through BCUiSdk.start and takes repositories from its koin container to check
 * two things: how wrong PINs are counted, and how the notification bus hands out events and server
 * payments. Each start() call registers a fresh host callback that appends to the shared
 * hostEvents list, and a second start() inside a test stands for a restart of the SDK. Observables
 * are read by subscribing at once and collecting into lists, so each assertion sees everything
 * emitted up to that point.
 */
package at.privatra.sdk.ui.business

import android.os.Looper
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnForgotPin
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinSet
import at.privatra.sdk.ui.features.scan.BCUiEventOnDismiss
import at.privatra.sdk.ui.features.scan.BCUiEventOnDismissDialog
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnAllowResume
import at.privatra.sdk.ui.injection.BCUiSdk
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import io.reactivex.Observable
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkBusinessTest {
    /**
     * Collects every event the SDK passes to the host callback given to start(); the bus test
     * expects it to hold the posted events in posting order.
     */
    private val hostEvents = mutableListOf<Any>()

    /**
     * Passes the application, host "sdk.test", scheme "faarup", a false flag, a navigation handler
     * that ignores every call, the host-event collector and a lambda returning null, then returns
     * BCUiSdk.koin so callers can get<> repositories from the running SDK.
     */
    private fun start() = BCUiSdk.start(RuntimeEnvironment.getApplication(), "sdk.test", "faarup", false,
        object : BCUiNavigationHandler {
            override fun navigate(request: NavigationRequest) {}
            override fun showProgress(visible: Boolean) {}
        }, { hostEvents += it }, { null }).let { BCUiSdk.koin }

    private fun <T : Any> Observable<T>.record() = mutableListOf<T>().also { list -> subscribe { list += it } }

    /**
     * The first unlock with the right PIN, while the SDK is unlocked, is expected to emit one
     * didReset. Two wrong PINs then leave a count of 2 that survives start(). Three more wrong
     * PINs push the count through 3 and 4 and back to 0, with exactly one reset and the state back
     * at SDK_NEW. The locked list gets its replayed true plus one more.
     */
    @Test
    fun wrongPinsAreCountedAcrossRestartsAndTheLastAllowedOneResetsTheSdk() = runBlocking {
        // A var because a second start() replaces it with the repository of the restarted SDK.
        var pins = start().get<PinRepository>()
        pins.setupPin("1234".toByteArray(), false)
        val resets = pins.didReset.record()
        pins.unlock("1234".toByteArray())
        assertEquals("a right PIN while unlocked confirms a PIN change", 1, resets.size)
        repeat(2) { pins.unlock("0000".toByteArray()) }
        pins = start().get()
        assertEquals(listOf(2), pins.numberOfFailedUnlocks.record())
        assertEquals(listOf(true), pins.isLocked.record())
        val failures = pins.numberOfFailedUnlocks.record()
        val locked = pins.isLocked.record()
        val didReset = pins.didReset.record()
        repeat(3) { pins.unlock("0000".toByteArray()) }
        assertEquals(listOf(2, 3, 4, 0), failures)
        assertEquals(listOf(true, true), locked)
        assertEquals(1, didReset.size)
        assertEquals(BCSdkState.SDK_NEW, pins.sdkState)
    }

    @Test
    fun theBusRoutesEachEventToTheHostAndItsFamilyAndServerPaymentsReachThePaymentStream() {
        val bus = start().get<NotificationRepository>()
        val cards = bus.cardViewEvent.record()
        val webViews = bus.getWebViewEvent().record()
        val sheets = bus.getBottomSheetViewEvent().record()
        val dialogs = bus.getDialogEvent().record()
        val pins = bus.pinViewEvent.record()
        val payments = bus.paymentNotification.record()
        val walletUpdates = bus.walletUpdatedNotification.record()
        // One event from each family (card, web view, bottom sheet, dialog and two pin events), so
        // each per-family stream can be checked for receiving only its own members.
        val events = listOf(BCUiCardViewEventOnCardChanged("card-1"), BCUiWebViewEventOnAllowResume(false), BCUiEventOnDismiss,
            BCUiEventOnDismissDialog, BCUiPinViewEventOnForgotPin, BCUiPinViewEventOnPinSet(byteArrayOf(1)))
        events.forEach(bus::post)
        assertEquals(events, hostEvents)
        assertEquals(listOf(events[0]), cards)
        assertEquals(listOf(events[1]), webViews)
        assertEquals(listOf(BCUiEventOnDismiss), sheets)
        assertEquals(listOf(BCUiEventOnDismissDialog), dialogs)
        // Both pin events were posted, but only BCUiPinViewEventOnForgotPin is expected on
        // pinViewEvent, so BCUiPinViewEventOnPinSet must not reach that stream.
        assertEquals(listOf(BCUiPinViewEventOnForgotPin), pins)

        // A payment pushed by the token server is expected on paymentNotification at once, as
        // PaymentModel("card-1", "EUR", 400).
        BCTokenManager.Instance.get().server.pushPayment("card-1", 400)
        assertEquals(listOf(PaymentModel("card-1", "EUR", 400)), payments)
        // The wallet update only arrives after the main looper runs its queued tasks, so it is
        // posted to the main thread instead of being emitted inline.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, walletUpdates.size)
        // A known card gets a balance of 2100 after the 400 payment, while a card the server does
        // not know gives null instead of failing.
        assertEquals(2100L, bus.getBalance(payments[0])!!.amount)
        assertTrue(bus.getBalance(PaymentModel("none", "EUR", 1)) == null)
    }
}
