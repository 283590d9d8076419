// Stand-in for the Android Keystore, which Robolectric does not have: a security provider named "AndroidKeyStore"
// whose KeyGenerator makes an AES key for the alias of the KeyGenParameterSpec it is given and whose KeyStore hands
// that key back. The keys live in memory for the test JVM and are plain keys that the JVM's own ciphers use;
// on a phone they never leave the Keystore.
package keystore

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

object AndroidKeyStoreStandIn : Provider("AndroidKeyStore", "1.0", "Android Keystore stand-in") {
    private val generatedKeys = Collections.synchronizedMap(mutableMapOf<String, Key>())

    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    fun install() {
        if (Security.getProvider(name) == null) Security.addProvider(this)
    }

    class Generator : KeyGeneratorSpi() {
        private var alias: String? = null

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Only the alias is read from the spec, and a 256-bit AES key is always made; the
            // Android Keystore instead honours the spec's key size and other settings.
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
        }

        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("needs a KeyGenParameterSpec")
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("needs a KeyGenParameterSpec")

        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also { generatedKeys[alias!!] = it }
    }

    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?): Key? = generatedKeys[alias]
        override fun engineContainsAlias(alias: String) = generatedKeys.containsKey(alias)
        override fun engineIsKeyEntry(alias: String) = generatedKeys.containsKey(alias)
        override fun engineDeleteEntry(alias: String) { generatedKeys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(generatedKeys.keys.toList())
        override fun engineSize() = generatedKeys.size
        /**
         * Gives null here, unlike the Android Keystore, which returns the key's creation date.
         */
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) = throw KeyStoreException("keys come from the KeyGenerator")
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw KeyStoreException("keys come from the KeyGenerator")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw KeyStoreException("no certificates")
    }
}
