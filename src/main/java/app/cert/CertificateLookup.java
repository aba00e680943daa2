/*
 * Declares a single lookup that takes an X509Certificate and returns an X509Certificate.
 */
package app.cert;

import java.security.cert.X509Certificate;

public interface CertificateLookup {

    X509Certificate findByIssuerAndSignature(X509Certificate certificate);
}
