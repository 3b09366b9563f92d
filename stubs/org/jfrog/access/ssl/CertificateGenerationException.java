// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.ssl;

/**
 * A certificate could not be generated or signed.
 */
public class CertificateGenerationException extends Exception {

    public CertificateGenerationException(String message, Throwable cause) {
        super(message, cause);
    }
}
