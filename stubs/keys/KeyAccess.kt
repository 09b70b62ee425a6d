// Stands in for Tink's SecretKeyAccess: the token a caller shows to handle secret key bytes.
package keys

class KeyAccess
