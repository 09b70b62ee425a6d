/*
 * Performs one settings action chosen by actionId. Ids 0 and 1 flip the provider's sound and
 * vibration feedback flags in place, while 2, 3 and every other value post an event to the
 * provider's notification repository.
 */
package app.ui.common

import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnOpenPinView
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnSdkResetClicked
import at.privatra.sdk.ui.features.provider.BCUiSettingsProviderImpl
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewEventOnOnboardingClicked

class SettingsAction(
    val provider: BCUiSettingsProviderImpl,
    val actionId: Int): () -> Unit{
    override fun invoke() {
        when (actionId) {
            0 -> {
                // Each call inverts the current value, so two calls restore it.
                this.provider.feedbackSettings.canPlaySound = (this.provider.feedbackSettings.canPlaySound).not()
            }
            1 -> {
                this.provider.feedbackSettings.canVibrate = (this.provider.feedbackSettings.canVibrate).not()
            }
            2 -> {
                // Posts the pin-view event built with true.
                this.provider.notificationRepository.post(
                    BCUiPaymentViewEventOnOpenPinView(
                        true
                    )
                )
            }
            3 -> {
                this.provider.notificationRepository.post(BCUiSettingsViewEventOnOnboardingClicked)
            }
            else -> {
                // Any id outside 0 to 3, including negative ones, posts the SDK reset event.
                this.provider.notificationRepository.post(BCUiPaymentViewEventOnSdkResetClicked)
            }
        }
    }
}
