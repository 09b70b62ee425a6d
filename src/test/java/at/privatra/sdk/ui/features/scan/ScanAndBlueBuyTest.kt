/*
 * Drives PrivatraActivity under Robolectric through the scan screen, the BlueBuy machine lookup
 * and the product chooser, and checks what each posts on the NotificationRepository bus. Each test
 * must call start first. start grants or withholds the camera permission, builds the activity and
 * records bus events. The helpers that read host or the camera work only after that. Camera input
 * is made in the test: frame renders a QR code into a SIZE by SIZE luminance array, which is
 * pushed into the preview's camera instance. idle and idleUntil then pump the main looper so
 * posted work and navigation settle before the asserts.
 */
package at.privatra.sdk.ui.features.scan

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.bluebuy.Product
import at.privatra.sdk.ui.business.bluebuy.VendingMachine
import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnQrCodeScanned
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyFragment
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnMachineFound
import at.privatra.sdk.ui.features.bluebuy.product.ChooseProductFragment
import at.privatra.sdk.ui.features.bluebuy.product.ChooseProductFragmentImpl
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.features.dialog.BCUiDialogFragment
import at.privatra.sdk.ui.features.webview.BCUiWebView
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnAllowResume
import at.privatra.sdk.ui.injection.BCUiSdk
import at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner.Lib__BarcodeResult
import at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner.Lib__DecoratedBarcodeView
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.qrcode.QRCodeWriter
import com.ncouraged.faarup.PrivatraActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The scan, BlueBuy and product chooser screens as PrivatraActivity shows them; the camera gets frames made here. */
@RunWith(RobolectricTestRunner::class)
class ScanAndBlueBuyTest {
    /**
     * Set only by start. host and everything read through it throw until start has run, because
     * the property is lateinit.
     */
    private lateinit var controller: ActivityController<PrivatraActivity>
    private val host get() = controller.get()
    /**
     * Resolved from the Koin container on every read rather than held in a field.
     */
    private val bus get() = BCUiSdk.koin.get<NotificationRepository>()
    /**
     * Holds every event the bus emits after start subscribes, in arrival order. Tests filter it by
     * type to count scans, tracking events and machine-found events.
     */
    private val events = mutableListOf<Any>()

    /**
     * camera = false skips the permission grant, which the no-permission test relies on. The
     * intent extras give the activity an sdkHost and an appScheme.
     */
    private fun start(camera: Boolean = true) {
        if (camera) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        controller = Robolectric.buildActivity(PrivatraActivity::class.java, Intent().putExtra("sdkHost", "sdk.test").putExtra("appScheme", "faarup")).setup()
        bus.events.subscribe { events += it }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 600 times, idling the looper and sleeping 10 ms after each failed check. Work
     * that finishes off the main thread therefore gets at least six seconds before the test fails
     * with "timed out".
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(600) { idle(); if (done()) return; Thread.sleep(10) }
        fail("timed out")
    }

    /**
     * Returns the fragment now in the host container, or null if there is none.
     */
    private fun shown() = host.supportFragmentManager.findFragmentById(R.id.bcui_host_container)

    /**
     * commitNow applies the replacement synchronously, so the new fragment's view exists when show
     * returns.
     */
    private fun show(fragment: Fragment) =
        host.supportFragmentManager.beginTransaction().replace(R.id.bcui_host_container, fragment).commitNow()

    /**
     * Navigates through the activity rather than a raw transaction. The cast fails if navigation
     * put anything other than the scan fragment in the container.
     */
    private fun showScan(): View {
        host.navigate(NavigationRequest.Scan)
        idle()
        return (shown() as BCUiScanFragment).requireView()
    }

    /**
     * Null while the preview's camera is not running. Several tests use that null as the sign that
     * scanning has paused.
     */
    private fun View.camera() = requireViewById<Lib__DecoratedBarcodeView>(R.id.preview).barcodeView.cameraInstance

    /** A camera frame's luminance holding [text] as a QR code, dark on light or [inverted]. */
    private fun frame(text: String, inverted: Boolean = false): ByteArray {
        // The writer returns a SIZE by SIZE bit matrix of the code's modules.
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE)
        // Element index it maps to column it % SIZE and row it / SIZE, so index 241 is column 1,
        // row 1. A set module becomes 0 (dark) and an unset one becomes -1, which is 0xFF as an
        // unsigned luminance byte. inverted flips the comparison, so set modules come out light.
        return ByteArray(SIZE * SIZE) { if (code[it % SIZE, it / SIZE] != inverted) 0 else -1 }
    }

    @Test
    fun qrCodePostsScanAndTrackingOnceAndPausesPreview() {
        start()
        host.navigate(NavigationRequest.Store)
        val pager = { host.findViewById<ViewPager2>(R.id.viewPager) }
        // Posts the card-changed event again on every poll until the store pager reaches page 1,
        // since the pager may not exist yet when polling starts.
        idleUntil { bus.post(BCUiCardViewEventOnCardChanged("card-2")); pager()?.currentItem == 1 }
        val view = showScan()
        val camera = view.camera()!!
        // A blank, all-light frame must also be accepted. Only the following inverted frame is
        // expected to yield a scan, as the single() checks below require.
        assertTrue(camera.pushFrame(ByteArray(SIZE * SIZE) { -1 }, SIZE, SIZE))
        assertTrue("mixed scan reads light-on-dark codes", camera.pushFrame(frame("pay:card-1:250", true), SIZE, SIZE))
        idle()
        assertEquals("pay:card-1:250", events.filterIsInstance<BCUiScanViewEventOnScan>().single().text)
        assertEquals("C-1002", events.filterIsInstance<BCUiTrackingEventOnQrCodeScanned>().single().contractId)
        // After the scan, the camera instance is released and the scan fragment is replaced. The
        // test then waits for the payment message and for the pager to be enabled again.
        assertNull(view.camera())
        assertFalse(shown() is BCUiScanFragment)
        idleUntil { host.findViewById<TextView>(R.id.messageText)?.text == "New balance: €22.50" }
        idleUntil { pager()!!.isEnabled }

        // A second view model is fed results directly, without a camera. The same text delivered
        // twice must post only one scan event with that text. The count ignores the third code.
        val model = BCUiScanViewModel(bus, BCUiSdk.koin.get(), BCUiSdk.koin.get())
        for (code in listOf("pay:card-zz:100", "pay:card-zz:100", "pay:card-1:x")) model.scanCallback.barcodeResult(Lib__BarcodeResult(Result(code, null, null, BarcodeFormat.QR_CODE)))
        idle()
        assertEquals(1, events.filterIsInstance<BCUiScanViewEventOnScan>().count { it.text == "pay:card-zz:100" })
    }

    @Test
    fun withoutCameraPermissionNothingStarts() {
        // Without the grant the preview never gets a camera instance.
        start(camera = false)
        val view = showScan()
        assertNull(view.camera())
    }

    @Test
    fun torchFollowsToggleGroupAndGoesOffOnPause() {
        start()
        val view = showScan()
        view.requireViewById<View>(R.id.torch_on_button).performClick()
        assertTrue(view.camera()!!.isTorchOn)
        view.requireViewById<View>(R.id.torch_off_button).performClick()
        assertFalse(view.camera()!!.isTorchOn)
        view.requireViewById<View>(R.id.torch_on_button).performClick()
        controller.pause().resume()
        idle()
        assertFalse(view.camera()!!.isTorchOn)
        assertEquals(View.NO_ID, view.requireViewById<MaterialButtonToggleGroup>(R.id.flash_button_group).checkedButtonId)
    }

    @Test
    fun cancelGoesBackAndBluetoothOpensBlueBuy() {
        start()
        // Cancel posts the back-press event and leaves the scan screen.
        showScan().requireViewById<View>(R.id.cancel_button).performClick()
        idle()
        assertTrue(events.any { it is BCUiScanViewEventOnBackPress })
        assertFalse(shown() is BCUiScanFragment)

        // The Bluetooth button opens the chooser through one machine lookup, and back returns to
        // the scan screen.
        val button = showScan().requireViewById<View>(R.id.bluetooth_button)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        idleUntil { shown() is ChooseProductFragment }
        host.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(shown() is BCUiScanFragment)
        assertEquals("BlueBuy Hall A", events.filterIsInstance<BCUiBluebuyViewEventOnMachineFound>().single().machine.name)
        // The config change is checked on a freshly shown scan screen, whose button must be GONE.
        BCUiSdk.koin.get<BCUiConfig>().enableBlueBuy = false
        assertEquals(View.GONE, showScan().requireViewById<View>(R.id.bluetooth_button).visibility)
    }

    @Test
    fun dismissalOrReturnResumesPreviewAndScanning() {
        start()
        bus.eventListener = null // a host that stays on the scan screen after a scan
        val view = showScan()
        // Each round scans a new code and sees the camera stop. It then brings scanning back by
        // posting the dismiss event, then the dismiss-dialog event, or by pausing and resuming the
        // activity when the entry is null.
        listOf(BCUiEventOnDismiss, BCUiEventOnDismissDialog, null).forEachIndexed { i, event ->
            assertTrue(view.camera()!!.pushFrame(frame("code $i"), SIZE, SIZE))
            idle()
            assertNull(view.camera())
            if (event == null) controller.pause().resume()
            // The event is posted again on every poll until the camera instance is back.
            idleUntil { event?.let(bus::post); view.camera() != null }
            assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.preview).visibility)
        }
        assertTrue(view.camera()!!.pushFrame(frame("code 3"), SIZE, SIZE))
        idle()
        // Three rounds plus the final frame make four scan events, one for each distinct code.
        assertEquals(4, events.filterIsInstance<BCUiScanViewEventOnScan>().size)
    }

    @Test
    fun webViewUnderTheScanTakesNoEventsUntilItReturns() {
        start()
        // The WebView is opened first so that the scan screen covers it.
        host.navigate(NavigationRequest.WebView("https://sdk.test/page"))
        idle()
        val web = shown()!!.requireView() as BCUiWebView
        showScan()
        // While covered, the WebView must not pause on the allow-resume(false) event. After back
        // navigation shows it again, the same event pauses it.
        bus.post(BCUiWebViewEventOnAllowResume(false))
        idle()
        assertFalse(shadowOf(web).wasOnPauseCalled())
        host.onBackPressedDispatcher.onBackPressed()
        bus.post(BCUiWebViewEventOnAllowResume(false))
        idle()
        assertTrue(shadowOf(shown()!!.requireView() as BCUiWebView).wasOnPauseCalled())
    }

    @Test
    fun blueBuyShowsLoadingThenChooserOfNamedMachine() {
        start()
        // The io scheduler is replaced so the lookup stays pending until triggerActions, which
        // lets the test see the loading container first. reset in finally restores the scheduler
        // even if an assert fails.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            show(BCUiBluebuyFragment.createInstance("BlueBuy Library"))
            idle()
            assertTrue(host.requireViewById<View>(R.id.loadingContainer).isShown)
            io.triggerActions()
            idleUntil { shown() is ChooseProductFragment }
        } finally {
            RxJavaPlugins.reset()
        }
        idle()
        val list = host.requireViewById<RecyclerView>(R.id.recycler_view)
        // The chooser lists the named machine's products in this order.
        assertEquals(listOf("Tea", "Snack bar"), (0 until list.childCount).map {
            list.getChildAt(it).requireViewById<TextView>(R.id.product_name).text.toString()
        })

        // An unknown machine name ends in the dialog fragment. The machine-found count stays at
        // the one event from the first lookup.
        show(BCUiBluebuyFragment.createInstance("Nowhere"))
        idleUntil { host.supportFragmentManager.findFragmentByTag(BCUiDialogFragment.TAG) != null }
        assertEquals(1, events.filterIsInstance<BCUiBluebuyViewEventOnMachineFound>().size)
    }

    @Test
    fun chooserShowsThreeColumnsSizedFromListWidth() {
        start()
        // Uses four products priced 100 to 103, in a grid with three columns.
        show(ChooseProductFragment.createInstance(VendingMachine("M", List(4) { Product("P$it", 100L + it) })))
        idle()
        val list = host.requireViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(4, list.adapter!!.itemCount)
        assertTrue(list.width > 0)
        // Each cell is one third of the list width.
        assertEquals(list.width / 3, list.getChildAt(0).width)
        // Product 1 costs 101 and must show as "1.01".
        assertEquals("1.01", list.getChildAt(1).requireViewById<TextView>(R.id.product_price).text)

        // Arguments that carry no machine must make showing the fragment throw.
        assertThrows(Exception::class.java) { show(ChooseProductFragmentImpl().apply { arguments = Bundle() }) }
    }

    private companion object {
        /**
         * The side length in pixels of every synthetic camera frame.
         */
        const val SIZE = 240
    }
}
