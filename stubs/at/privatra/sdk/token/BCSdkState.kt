// Stands in for the token SDK's registration state.
package at.privatra.sdk.token

enum class BCSdkState { SDK_NEW, SDK_REGISTERED }
