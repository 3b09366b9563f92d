// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.client;

import javax.annotation.Nullable;

/**
 * A request for a new access token.
 */
public class TokenRequest {

    private final String subject;
    private final String scope;
    private final Long expiresIn;
    private final boolean refreshable;
    private final String audience;
    private final String payload;

    /**
     * @param expiresIn seconds, null for no expiry.
     */
    public TokenRequest(String subject, String scope, @Nullable Long expiresIn, boolean refreshable,
            @Nullable String audience, @Nullable String payload) {
        this.subject = subject;
        this.scope = scope;
        this.expiresIn = expiresIn;
        this.refreshable = refreshable;
        this.audience = audience;
        this.payload = payload;
    }

    public String getSubject() {
        return subject;
    }

    public String getScope() {
        return scope;
    }

    @Nullable
    public Long getExpiresIn() {
        return expiresIn;
    }

    public boolean isRefreshable() {
        return refreshable;
    }

    @Nullable
    public String getAudience() {
        return audience;
    }

    @Nullable
    public String getPayload() {
        return payload;
    }
}
