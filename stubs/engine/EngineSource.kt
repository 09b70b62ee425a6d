// Stands in for Tink's EngineFactory policy and EngineWrapper.TCipher: JCE ciphers by algorithm name.
package engine

import java.security.GeneralSecurityException
import java.security.Provider
import javax.crypto.Cipher

interface EngineProvider {
    @Throws(GeneralSecurityException::class)
    fun createEngine(algorithm: String): Any?
}

class EngineSource {
    /** A null provider takes the default JCE provider. */
    fun create(algorithm: String, provider: Provider?): Any? =
        if (provider == null) Cipher.getInstance(algorithm) else Cipher.getInstance(algorithm, provider)
}
