// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.service;

import java.security.cert.X509Certificate;

import javax.annotation.Nullable;

import org.jfrog.access.client.AccessClientConfig;
import org.jfrog.access.common.ServiceId;

/**
 * Holds what a service knows of the access server.
 */
public class AccessServiceConfigStore {

    private final ServiceId serviceId;
    private final String serviceAdminToken;
    private final X509Certificate rootCertificate;

    public AccessServiceConfigStore(ServiceId serviceId, @Nullable String serviceAdminToken,
            @Nullable X509Certificate rootCertificate) {
        this.serviceId = serviceId;
        this.serviceAdminToken = serviceAdminToken;
        this.rootCertificate = rootCertificate;
    }

    /**
     * @return a config of this store's values with both cache settings unset.
     */
    public AccessClientConfig createBasicAccessClientConfig() {
        return new AccessClientConfig(serviceId, serviceAdminToken, rootCertificate, -1, -1);
    }
}
