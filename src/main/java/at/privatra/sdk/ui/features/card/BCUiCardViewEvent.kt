/*
 * Events of the card screen; a card change carries its id.
 */
package at.privatra.sdk.ui.features.card

sealed class BCUiCardViewEvent

class BCUiCardViewEventOnCardChanged(val cardId: String) : BCUiCardViewEvent()
