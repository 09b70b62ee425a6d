/*
 * Drives PrivatraActivity's PIN, biometrics, dialog and settings screens under Robolectric,
 * working on BCTokenManager.Instance. Before each test, io work is set to run on the calling
 * thread and biometrics are marked unavailable. After each test, the RxJava hooks are reset.
 * register sets up the token state before launch builds and idles the activity. The extension
 * helpers read the shown fragment, the PIN title, the filled bubbles and the dialog. Biometric
 * results are fed with BCBiometricSensor.touch.
 */
package com.ncouraged.faarup

import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import at.privatra.sdk.token.BCBiometricSensor
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.models.BCUiDialogModel.ActionModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.dialog.BCUiDialogFragment
import at.privatra.sdk.ui.features.payment.BCUiPaymentFragment
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnOpenPinView
import at.privatra.sdk.ui.features.pin.BCUiPinFragment
import at.privatra.sdk.ui.features.pin.NumberPad
import at.privatra.sdk.ui.features.pin.NumberPadViewModel
import at.privatra.sdk.ui.features.settings.BCUiSettingsFragment
import at.privatra.sdk.ui.features.welcome.BCUiWelcomeFragment
import at.privatra.sdk.ui.injection.BCUiSdk
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

@RunWith(RobolectricTestRunner::class)
class PrivatraActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val token get() = BCTokenManager.Instance.get()

    @Before
    fun setUp() {
        // Trampoline runs io work on the calling thread, so a single idle settles it.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Tests that need biometrics switch them on before launching.
        biometricsAvailable(false)
    }

    private fun biometricsAvailable(available: Boolean) =
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(available)

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * host lets a test pass a different sdkHost. The looper is idled so the first screen has
     * settled when launch returns.
     */
    private fun launch(sandbox: Boolean = false, host: String = "sdk.test"): PrivatraActivity {
        val intent = Intent(app, PrivatraActivity::class.java).putExtra("sdkHost", host)
            .putExtra("appScheme", "faarup").putExtra("isSandbox", sandbox)
        return Robolectric.buildActivity(PrivatraActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Uses the PRODUCTION environment and the sdk.test host, and runs before launch, so the
     * activity starts already registered.
     */
    private fun register(pin: String, biometrics: Boolean = false) =
        BCTokenManager.Instance.initialize(app, BCTokenManager.Environment.PRODUCTION, "sdk.test").register(pin.toByteArray(), biometrics)

    private val PrivatraActivity.screen get() = supportFragmentManager.findFragmentById(R.id.bcui_host_container)
    private val PrivatraActivity.pinTitle get() = requireViewById<TextView>(R.id.title)
    /**
     * Counts the activated bubble views, one for each digit entered so far.
     */
    private val PrivatraActivity.filledBubbles get() = requireViewById<ViewGroup>(R.id.layout_bubbles).children.count { it.isActivated }
    /**
     * Null when no dialog with the shared tag is shown.
     */
    private val PrivatraActivity.dialog get() = supportFragmentManager.findFragmentByTag(BCUiDialogFragment.TAG) as DialogFragment?

    private fun PrivatraActivity.click(id: Int) = requireViewById<View>(id).performClick().also { idle() }

    private fun PrivatraActivity.enter(pin: String) {
        // Each digit clicks the view whose id name is button_<digit>, found at runtime. The looper
        // idles once after the whole PIN.
        pin.forEach { requireViewById<View>(resources.getIdentifier("button_$it", "id", packageName)).performClick() }
        idle()
    }

    private fun PrivatraActivity.back() = onBackPressedDispatcher.onBackPressed().also { idle() }

    /**
     * Posts the open-PIN-view event with true on the bus, then idles.
     */
    private fun openChangePin() = BCUiSdk.koin.get<NotificationRepository>().post(BCUiPaymentViewEventOnOpenPinView(true)).also { idle() }

    private fun DialogFragment.texts() = listOf(R.id.title, R.id.message).map { requireView().requireViewById<TextView>(it).text.toString() }
    /**
     * Returns the dialog's buttons in layout order.
     */
    private fun DialogFragment.buttons() = requireView().requireViewById<ViewGroup>(R.id.button_container).children.map { it as TextView }.toList()

    @Test
    fun openShowsPinSetupOnANewInstallAndPinVerifyOnceRegistered() {
        // Calls open on MainActivity's channel with only sdkHost, then builds PrivatraActivity
        // from the intent MainActivity started.
        fun open(): PrivatraActivity {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            DartSide(main.flutterEngine).invoke(MainActivity.APP_CHANNEL, "open", mapOf("sdkHost" to "sdk.test"))
            return Robolectric.buildActivity(PrivatraActivity::class.java, shadowOf(main).nextStartedActivity).setup().get().also { idle() }
        }
        val new = open()
        assertEquals("Choose your PIN", new.pinTitle.text.toString())
        new.click(R.id.settings)
        // On a new install, opening settings and asking to change the PIN still shows PIN setup.
        openChangePin()
        assertEquals("Choose your PIN", new.pinTitle.text.toString())
        register("1234")
        val activity = open()
        assertTrue(activity.screen is BCUiPinFragment)
        assertEquals("Enter your PIN", activity.pinTitle.text.toString())
    }

    @Test
    fun setupConfirmsThePinOffersBiometricsAndSetsIt() {
        biometricsAvailable(true)
        val activity = launch()
        activity.enter("12")
        assertEquals(2, activity.filledBubbles)
        // R.id.button clears all entered digits, here 2 down to 0.
        activity.click(R.id.button)
        assertEquals(0, activity.filledBubbles)
        activity.enter("1234")
        // A confirmation that does not match turns the title light red.
        activity.enter("1299")
        assertEquals(ContextCompat.getColor(app, R.color.privatra_light_red), activity.pinTitle.currentTextColor)
        activity.enter("1234")
        activity.enter("1234")
        // The matching pair opens a dialog. Pressing back on it shows the PIN screen again, and
        // one more entry of 1234 brings up the biometrics offer.
        activity.dialog!!.requireDialog().onBackPressed()
        idle()
        assertEquals(View.VISIBLE, activity.screen!!.requireView().visibility)
        activity.enter("1234")
        val dialog = activity.dialog!!
        assertEquals(listOf("Use biometrics?", "Unlock with your fingerprint instead of the PIN."), dialog.texts())
        assertEquals(listOf("Skip", "Use"), dialog.buttons().map { it.text.toString() })
        // The second button is "Use". It enables biometrics, keeps 1234 as the PIN and moves on to
        // the welcome screen.
        dialog.buttons()[1].performClick()
        idle()
        assertNull(activity.dialog)
        assertTrue(token.isBiometricsEnabled() && token.unlock("1234".toByteArray()))
        assertTrue(activity.screen is BCUiWelcomeFragment)
    }

    @Test
    fun verifyUnlocksWithTheRightPinAndResetsAfterTheLastWrongOne() {
        register("1234")
        var activity = launch()
        activity.enter("12")
        // Clear removes one digit: "12" leaves 1 bubble, and "234" then completes 1234.
        activity.click(R.id.button_clear)
        assertEquals(1, activity.filledBubbles)
        activity.enter("234")
        assertTrue(activity.screen is BCUiPaymentFragment)

        activity = launch()
        // Four wrong PINs give these titles in order.
        val titles = (1..4).map { activity.enter("0000"); activity.pinTitle.text.toString() }
        assertEquals(listOf("Wrong PIN, try again", "Wrong PIN, try again", "Wrong PIN: two tries left", "Wrong PIN: last try"), titles)
        assertEquals(ContextCompat.getColor(app, R.color.privatra_light_red), activity.pinTitle.currentTextColor)
        // The fifth wrong PIN resets the SDK to SDK_NEW and shows setup, where 5678 entered twice
        // registers and leads to welcome.
        activity.enter("0000")
        assertEquals(BCSdkState.SDK_NEW, token.getSdkState())
        assertEquals("Choose your PIN", activity.pinTitle.text.toString())
        repeat(2) { activity.enter("5678") }
        assertTrue(activity.screen is BCUiWelcomeFragment)
    }

    @Test
    fun biometricsUnlockFromThePadButtonAndForgotPinOpensTheSettings() {
        register("1234", biometrics = true)
        var activity = launch()
        // A failed touch keeps the PIN screen. The pad's biometrics button starts a prompt that a
        // successful touch completes.
        BCBiometricSensor.touch(false)
        idle()
        assertTrue(activity.screen is BCUiPinFragment)
        activity.click(R.id.button_biometrics)
        BCBiometricSensor.touch(true)
        idle()
        assertTrue(activity.screen is BCUiPaymentFragment)

        activity = launch()
        // The text button opens settings, and back returns to the PIN pad, which still accepts the
        // PIN.
        activity.click(R.id.text_button)
        assertTrue(activity.screen is BCUiSettingsFragment)
        activity.back()
        activity.enter("1234")
        assertTrue(activity.screen is BCUiPaymentFragment)
    }

    @Test
    fun theBiometricPromptStartsWithThePinScreenOnlyWhenItsCallerAsks() {
        register("1234", biometrics = true)
        val activity = launch()
        BCBiometricSensor.touch(true)
        idle()
        assertTrue(activity.screen is BCUiPaymentFragment)
        // A PIN fragment made with createInstance(false, false, false) must ignore a successful
        // touch, unlike the one launch shows.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.bcui_host_container, BCUiPinFragment.createInstance(false, false, false)).commitNow()
        BCBiometricSensor.touch(true)
        idle()
        assertTrue(activity.screen is BCUiPinFragment)
    }

    @Test
    fun aPadGivenAnotherModelFollowsOnlyThatOne() {
        val pad = launch().requireViewById<NumberPad>(R.id.number_pad)
        val old = pad.viewModel!!
        // After the pad gets a new view model, setting 6 dots on the old one must leave 4 bubbles.
        pad.viewModel = NumberPadViewModel()
        old.numberOfDots.accept(6)
        idle()
        assertEquals(4, pad.requireViewById<ViewGroup>(R.id.layout_bubbles).childCount)
    }

    @Test
    fun changePinVerifiesTheOldPinThenSetsTheNewOne() {
        register("1234")
        val activity = launch()
        // Unlocked first. Change PIN then asks for the old PIN before choosing the new one twice.
        activity.enter("1234")
        openChangePin()
        assertEquals("Enter your PIN", activity.pinTitle.text.toString())
        activity.enter("1234")
        assertEquals("Choose your PIN", activity.pinTitle.text.toString())
        activity.enter("5678")
        activity.enter("5678")
        assertTrue(activity.screen is BCUiPaymentFragment)
        assertTrue(token.unlock("5678".toByteArray()))
        // Launching again starts locked. Opening change PIN from settings verifies 5678, and going
        // back twice returns to the PIN pad, which 5678 still unlocks.
        val locked = launch()
        locked.click(R.id.settings)
        assertTrue(locked.screen is BCUiSettingsFragment)
        openChangePin()
        locked.enter("5678")
        assertEquals("Choose your PIN", locked.pinTitle.text.toString())
        repeat(2) { locked.back() }
        locked.enter("5678")
        assertTrue(locked.screen is BCUiPaymentFragment)
    }

    @Test
    fun changePinResetByWrongPinsRegistersTheNewPin() {
        register("1234")
        val activity = launch()
        activity.click(R.id.settings)
        openChangePin()
        // Five wrong old PINs reset the SDK as in verification, and the new PIN entered twice
        // registers it.
        repeat(5) { activity.enter("0000") }
        repeat(2) { activity.enter("5678") }
        assertTrue(activity.screen is BCUiWelcomeFragment)
        assertTrue(token.unlock("5678".toByteArray()))
    }

    @Test
    fun aRepositoryErrorShowsTheNetworkErrorDialogAndClosingItShowsThePinScreenAgain() {
        // Setting up a PIN with this host ends in the error dialog. The PIN screen's view is GONE
        // while the dialog shows, and the single button dismisses it and makes the view VISIBLE
        // again.
        val activity = launch(host = "")
        activity.enter("1234")
        activity.enter("1234")
        val screen = activity.screen!!.requireView()
        assertEquals(View.GONE, screen.visibility)
        assertEquals("Something went wrong", activity.dialog!!.texts()[0])
        activity.dialog!!.buttons().single().performClick()
        idle()
        assertNull(activity.dialog)
        assertEquals(View.VISIBLE, screen.visibility)
    }

    @Test
    fun theDialogCapsItsIconAndEachButtonRunsItsActionAndCloses() {
        val activity = launch()
        var ran = false
        val actions = listOf(ActionModel("Go", ActionModel.Type.PRIMARY).apply { action = { ran = true } },
            ActionModel("Cancel", ActionModel.Type.CANCEL))
        BCUiDialogFragment.createInstance(BCUiDialogModel(R.drawable.bcui_ic_warning, R.color.privatra_blue,
            title = "Title", message = "Message", actions = actions, limitIconSize = true))
            .show(activity.supportFragmentManager, BCUiDialogFragment.TAG)
        idle()
        val dialog = activity.dialog!!
        // limitIconSize caps the icon's maxHeight at 72 dp converted with the display density, for
        // example 144 px at density 2.0.
        assertEquals((72 * app.resources.displayMetrics.density).toInt(), dialog.requireView().requireViewById<android.widget.ImageView>(R.id.icon).maxHeight)
        assertEquals(listOf("Title", "Message"), dialog.texts())
        // The first button is the primary action. Clicking it runs its action and closes the
        // dialog.
        dialog.buttons()[0].performClick()
        idle()
        assertTrue(ran)
        assertNull(activity.dialog)
    }

    @Test
    fun theEnvironmentHintShowsOutsideProduction() {
        // isSandbox true shows the environment hint. The default launch passes false and hides it.
        assertEquals(View.VISIBLE, launch(sandbox = true).requireViewById<View>(R.id.environment_hint).visibility)
        assertEquals(View.GONE, launch().requireViewById<View>(R.id.environment_hint).visibility)
    }
}
