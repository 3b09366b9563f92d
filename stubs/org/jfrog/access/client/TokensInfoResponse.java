// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.client;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A list of token information.
 */
public interface TokensInfoResponse {

    @Nonnull
    List<TokenInfo> getTokens();
}
