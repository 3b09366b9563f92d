// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.client.verifier;

import java.security.PublicKey;

import javax.annotation.Nonnull;

import org.jfrog.access.common.ServiceId;
import org.jfrog.access.token.JwtAccessToken;

/**
 * What token verification checks against.
 */
public interface TokenVerifyContext {

    /**
     * The service that a token's audience must name, when it has one.
     */
    @Nonnull
    ServiceId getServiceId();

    /**
     * The key that a token's signature must check against.
     */
    @Nonnull
    PublicKey getPublicKey();

    boolean tokenRevoked(@Nonnull JwtAccessToken accessToken);
}
