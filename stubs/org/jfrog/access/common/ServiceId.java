// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.common;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Identifies a service instance.
 */
public class ServiceId {

    private final String serviceType;
    private final String instanceId;

    public ServiceId(@Nonnull String serviceType, @Nonnull String instanceId) {
        this.serviceType = Objects.requireNonNull(serviceType, "service type is required");
        this.instanceId = Objects.requireNonNull(instanceId, "instance id is required");
    }

    /**
     * @return "serviceType@instanceId".
     */
    @Nonnull
    public String getFormattedName() {
        return serviceType + "@" + instanceId;
    }
}
