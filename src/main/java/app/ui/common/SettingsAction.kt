package app.ui.common

import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnOpenPinView
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnSdkResetClicked
import at.privatra.sdk.ui.features.provider.BCUiSettingsProviderImpl
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewEventOnOnboardingClicked

class SettingsAction(
    val provider: BCUiSettingsProviderImpl,
    val actionId: Int): () -> Unit{
    override fun invoke() {
        // 0 and 1 flip the sound and vibration settings in place, and 2 and 3 post events. Every
        // other value, negatives included, posts the SDK reset event.
        when (actionId) {
            0 -> {
                this.provider.c.canPlaySound = (this.provider.c.canPlaySound).not()
            }
            1 -> {
                this.provider.c.canVibrate = (this.provider.c.canVibrate).not()
            }
            2 -> {
                this.provider.b.post(
                    BCUiPaymentViewEventOnOpenPinView(
                        true
                    )
                )
            }
            3 -> {
                this.provider.b.post(BCUiSettingsViewEventOnOnboardingClicked)
            }
            else -> {
                this.provider.b.post(BCUiPaymentViewEventOnSdkResetClicked)
            }
        }
    }
}
