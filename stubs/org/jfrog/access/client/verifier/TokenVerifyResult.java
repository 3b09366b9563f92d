// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.client.verifier;

import javax.annotation.Nonnull;

import org.jfrog.access.token.JwtAccessToken;

/**
 * A parsed token and whether it verified.
 */
public class TokenVerifyResult {

    private final JwtAccessToken accessToken;
    private final boolean valid;

    public TokenVerifyResult(@Nonnull JwtAccessToken accessToken, boolean valid) {
        this.accessToken = accessToken;
        this.valid = valid;
    }

    @Nonnull
    public JwtAccessToken getAccessToken() {
        return accessToken;
    }

    public boolean isValid() {
        return valid;
    }
}
