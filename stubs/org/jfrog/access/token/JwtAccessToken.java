// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.token;

import java.security.PublicKey;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A signed JWT access token.
 */
public interface JwtAccessToken {

    /**
     * @return the raw token value.
     */
    @Nonnull
    String getTokenValue();

    String getTokenId();

    String getSubject();

    String getScope();

    @Nullable
    String getAudience();

    /**
     * @return true once the expiry has passed; a token without expiry never expires.
     */
    boolean isExpired();

    boolean verifySignature(@Nonnull PublicKey publicKey);
}
