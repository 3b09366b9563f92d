// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.client;

import java.security.cert.X509Certificate;

import javax.annotation.Nullable;

import org.jfrog.access.common.ServiceId;

/**
 * Access client configuration. Cache expiry is in seconds, cache size in entries; negative means unset.
 */
public class AccessClientConfig {

    private final ServiceId serviceId;
    private final String serviceAdminToken;
    private final X509Certificate rootCertificate;
    private final long tokenVerificationResultCacheExpiry;
    private final long tokenVerificationResultCacheSize;

    public AccessClientConfig(ServiceId serviceId, @Nullable String serviceAdminToken,
            @Nullable X509Certificate rootCertificate, long tokenVerificationResultCacheExpiry,
            long tokenVerificationResultCacheSize) {
        this.serviceId = serviceId;
        this.serviceAdminToken = serviceAdminToken;
        this.rootCertificate = rootCertificate;
        this.tokenVerificationResultCacheExpiry = tokenVerificationResultCacheExpiry;
        this.tokenVerificationResultCacheSize = tokenVerificationResultCacheSize;
    }

    public ServiceId getServiceId() {
        return serviceId;
    }

    @Nullable
    public String getServiceAdminToken() {
        return serviceAdminToken;
    }

    @Nullable
    public X509Certificate getRootCertificate() {
        return rootCertificate;
    }

    public long getTokenVerificationResultCacheExpiry() {
        return tokenVerificationResultCacheExpiry;
    }

    public long getTokenVerificationResultCacheSize() {
        return tokenVerificationResultCacheSize;
    }
}
