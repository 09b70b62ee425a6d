// Stands in for the token SDK's exception type.
package at.privatra.sdk.token

class BCTokenException(message: String) : Exception(message)
