package at.privatra.sdk.ui.business.user

/** The user's PIN preferences: this app always verifies the PIN. */
class UserRepository {
    val pinVerificationEnabled = true
}
