// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.client;

import javax.annotation.Nonnull;

import org.jfrog.access.service.AccessServiceConfigStore;

/**
 * Creates access client configurations and clients.
 *
 * @param <C> the client configuration type.
 */
public interface AccessClientFactory<C> {

    C createClientConfig(@Nonnull AccessServiceConfigStore configStore);

    AccessAdminClient createSecuredAdminClient(@Nonnull C clientConfig);

    AccessAdminClient createNonSecuredAdminClient(@Nonnull C clientConfig);

    AccessClient createSecuredClient(@Nonnull C clientConfig);
}
