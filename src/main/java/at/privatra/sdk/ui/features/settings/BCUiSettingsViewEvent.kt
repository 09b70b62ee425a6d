/*
 * A stateless event: as an object, its one shared instance is the event itself.
 */
package at.privatra.sdk.ui.features.settings

object BCUiSettingsViewEventOnOnboardingClicked
