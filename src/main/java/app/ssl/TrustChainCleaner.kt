/*
 * Validates a server's certificate chain for a hostname through the platform's trust manager
 * extensions and returns the chain they approve. A rejection becomes a peer-unverified SSL error.
 * Two instances are equal when they share the same trust manager instance.
 */
package app.ssl

import android.net.http.X509TrustManagerExtensions
import audio.util.AppUtils
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

class TrustChainCleaner constructor(
    @JvmField val trustManager: X509TrustManager,
    @JvmField val extensions: X509TrustManagerExtensions
) : AppUtils(3) {
    override fun accept(chain: List<Certificate>, hostname: String): List<Certificate> {
        val certificates = (chain as List<X509Certificate>).toTypedArray()
        return try {
            extensions.checkServerTrusted(certificates, "RSA", hostname) as List<Certificate>
        } catch (e: CertificateException) {
            // Keeps the CertificateException as the cause so its detail survives the rethrow.
            throw SSLPeerUnverifiedException(e.message).apply { initCause(e) }
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is TrustChainCleaner && other.trustManager === trustManager
    }

    /**
     * Hashes by the trust manager's identity to match equals.
     */
    override fun hashCode() = System.identityHashCode(trustManager)
}
