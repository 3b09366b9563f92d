/*
 * Acts as a single root certificate authority: the constructor makes a 2048-bit RSA key pair and a
 * self-signed CA certificate, and later calls issue certificates signed by that key. The same
 * private key also signs access tokens through getRootPrivateKey, and the authentication service
 * checks token signatures against this root certificate's public key, so two instances do not
 * accept each other's tokens. Issuing a certificate needs a logged-in admin.
 */
package com.jalrenor.access.server.services;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jfrog.access.ssl.CertificateGenerationException;

/**
 * The root certificate authority: a new RSA key pair and self-signed root certificate per instance.
 */
public class CertificateService {

    /**
     * 3650 days in milliseconds, 315,360,000,000.
     */
    private static final long ROOT_VALIDITY_MILLIS = TimeUnit.DAYS.toMillis(3650);

    private final AuthenticationService authenticationService;
    private final KeyPair rootKeyPair;
    private final X509Certificate rootCertificate;

    public CertificateService(@Nonnull AuthenticationService authenticationService) {
        this.authenticationService = Objects.requireNonNull(authenticationService);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            rootKeyPair = generator.generateKeyPair();
            Date now = new Date();
            X500Name root = new X500Name("CN=Access Root CA");
            // Issuer and subject are the same name and the certificate is signed with its own key;
            // the serial is the creation time in milliseconds, and the critical basic-constraints
            // extension marks it as a CA.
            rootCertificate = sign(new JcaX509v3CertificateBuilder(root, BigInteger.valueOf(now.getTime()), now,
                    new Date(now.getTime() + ROOT_VALIDITY_MILLIS), root, rootKeyPair.getPublic())
                    .addExtension(Extension.basicConstraints, true, new BasicConstraints(true)));
        } catch (GeneralSecurityException | OperatorCreationException | CertIOException e) {
            // Any key or signing failure aborts construction, and with it the application context
            // that builds this service.
            throw new IllegalStateException("Failed to create the root certificate authority.", e);
        }
    }

    @Nonnull
    public X509Certificate getRootCertificate() {
        return rootCertificate;
    }

    /**
     * The key that tokens are signed with.
     */
    @Nonnull
    public PrivateKey getRootPrivateKey() {
        return rootKeyPair.getPrivate();
    }

    /**
     * Issues a certificate with subject CN=name, signed by the root (admin only).
     *
     * @param expireIn seconds from now; null for the root certificate's end.
     */
    @Nonnull
    public X509Certificate createAndSignCertificate(@Nonnull String name, @Nonnull PublicKey publicKey,
            @Nonnull BigInteger serial, @Nullable Long expireIn) throws CertificateGenerationException {
        authenticationService.requireAdmin();
        Date now = new Date();
        // For example, expireIn 3600 ends the certificate 3,600,000 ms after now; with null it
        // ends together with the root.
        Date notAfter = expireIn == null ? rootCertificate.getNotAfter()
                : new Date(now.getTime() + TimeUnit.SECONDS.toMillis(expireIn));
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, name).build();
        try {
            // Passing the root certificate makes its subject the issuer; no extensions are added,
            // so the issued certificate is not marked as a CA.
            return sign(new JcaX509v3CertificateBuilder(rootCertificate, serial, now, notAfter, subject, publicKey));
        } catch (GeneralSecurityException | OperatorCreationException e) {
            throw new CertificateGenerationException("Failed to create a certificate for " + name, e);
        }
    }

    /**
     * Signs with SHA256withRSA using the root private key; only the constructor's builder adds an
     * extension, which is why only the constructor handles CertIOException.
     */
    private X509Certificate sign(X509v3CertificateBuilder builder)
            throws GeneralSecurityException, OperatorCreationException {
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(rootKeyPair.getPrivate())));
    }
}
