// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.client;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Information on a stored token.
 */
public interface TokenInfo {

    @Nonnull
    String getTokenId();

    @Nonnull
    String getIssuer();

    @Nonnull
    String getSubject();

    @Nullable
    Long getExpiry();

    long getIssuedAt();

    boolean isRefreshable();
}
