// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.client.verifier;

import com.google.common.cache.Cache;

import java.util.Objects;

import javax.annotation.Nonnull;

import org.jfrog.access.token.JwtAccessToken;

/**
 * Verifies tokens and caches each result under the token's raw value.
 */
public class TokenVerificationManager {

    private final TokenVerifyContext context;
    private final Cache<String, TokenVerifyResult> cache;

    public TokenVerificationManager(@Nonnull TokenVerifyContext context,
            @Nonnull Cache<String, TokenVerifyResult> cache) {
        this.context = Objects.requireNonNull(context, "token verify context is required");
        this.cache = Objects.requireNonNull(cache, "cache is required");
    }

    /**
     * A token verifies when its signature checks, it has not expired, its audience is absent or this
     * service, and, checked last, it is not revoked. A cached result is returned as is.
     */
    public boolean verify(@Nonnull JwtAccessToken accessToken) {
        TokenVerifyResult result = cache.getIfPresent(accessToken.getTokenValue());
        if (result == null) {
            String audience = accessToken.getAudience();
            boolean valid = accessToken.verifySignature(context.getPublicKey()) && !accessToken.isExpired()
                    && (audience == null || audience.equals(context.getServiceId().getFormattedName()))
                    && !context.tokenRevoked(accessToken);
            result = new TokenVerifyResult(accessToken, valid);
            cache.put(accessToken.getTokenValue(), result);
        }
        return result.isValid();
    }
}
