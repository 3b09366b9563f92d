/*
 * Mutable builder for token requests: create returns an empty spec, each setter stores one value
 * and returns the same instance so calls chain, and TokenService reads the result through the
 * getters. Unset fields stay null, and refreshable defaults to false.
 */
package com.jalrenor.access.server.services;

import javax.annotation.Nullable;

/**
 * What a token to create should hold. The setters return this spec.
 */
public class TokenSpec {

    private String scope;
    private String subject;
    /**
     * Seconds, not milliseconds; TokenService converts it to milliseconds before adding it to the
     * creation time, and null means the JWT gets no expiry claim.
     */
    private Long expiresIn;
    private String payload;
    private boolean refreshable;
    private String audience;

    public static TokenSpec create() {
        return new TokenSpec();
    }

    public TokenSpec scope(String scope) {
        this.scope = scope;
        return this;
    }

    public TokenSpec subject(String subject) {
        this.subject = subject;
        return this;
    }

    /**
     * @param expiresIn seconds, null for no expiry.
     */
    public TokenSpec expiresIn(@Nullable Long expiresIn) {
        this.expiresIn = expiresIn;
        return this;
    }

    public TokenSpec payload(@Nullable String payload) {
        this.payload = payload;
        return this;
    }

    public TokenSpec refreshable(boolean refreshable) {
        // When true, TokenService attaches a random refresh token.
        this.refreshable = refreshable;
        return this;
    }

    public TokenSpec audience(@Nullable String audience) {
        this.audience = audience;
        return this;
    }

    public String getScope() {
        return scope;
    }

    public String getSubject() {
        return subject;
    }

    @Nullable
    public Long getExpiresIn() {
        return expiresIn;
    }

    @Nullable
    public String getPayload() {
        return payload;
    }

    public boolean isRefreshable() {
        return refreshable;
    }

    @Nullable
    public String getAudience() {
        return audience;
    }
}
