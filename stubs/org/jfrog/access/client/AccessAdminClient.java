// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.client;

import java.io.Closeable;
import java.io.IOException;
import java.security.PublicKey;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.jfrog.access.common.ServiceId;

/**
 * Client for the administrative operations of the access server.
 */
public interface AccessAdminClient extends Closeable {

    @Nonnull
    TokenResponse createServiceAdminToken(@Nonnull ServiceId serviceId, @Nonnull String username,
            @Nonnull String pass) throws IOException;

    /**
     * @return the root certificate's encoded form in Base64.
     */
    @Nonnull
    String getRootCertificate() throws IOException;

    /**
     * @return the signed certificate's encoded form in Base64.
     */
    @Nonnull
    String createAndSignCertificate(@Nonnull ServiceId serviceId, @Nonnull PublicKey servicePublicKey,
            @Nullable Long expireIn) throws IOException;

    boolean ping();

    void exportAccessServer() throws IOException;

    void importAccessServer() throws IOException;

    @Nonnull
    TokensInfoResponse getTokensInfo() throws IOException;
}
