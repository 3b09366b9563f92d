// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.service;

import javax.annotation.Nonnull;

import org.jfrog.access.client.TokenRequest;
import org.jfrog.access.common.ServiceId;

/**
 * Bootstraps a service's access.
 */
public final class AccessServiceBootstrap {

    private AccessServiceBootstrap() {
    }

    /**
     * @return a request for a non-expiring, non-refreshable admin token whose subject and audience are
     * the service.
     */
    @Nonnull
    public static TokenRequest createServiceAdminTokenRequest(@Nonnull ServiceId serviceId) {
        String name = serviceId.getFormattedName();
        return new TokenRequest(name, "admin", null, false, name, null);
    }
}
