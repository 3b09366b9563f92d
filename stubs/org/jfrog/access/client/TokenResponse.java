// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.client;

import java.util.Optional;
import java.util.OptionalLong;

import javax.annotation.Nonnull;

/**
 * A created access token.
 */
public interface TokenResponse {

    @Nonnull
    String getTokenValue();

    @Nonnull
    Optional<String> getRefreshToken();

    @Nonnull
    String getTokenType();

    @Nonnull
    OptionalLong getExpiresIn();
}
