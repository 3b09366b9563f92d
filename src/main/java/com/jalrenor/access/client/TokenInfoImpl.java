/*
 * Turns a stored token into the read-only token info that the admin client returns. The
 * constructor validates the token, so each instance has a non-blank ID, issuer and subject and a
 * non-negative issue time. The token's owner becomes the issuer, a non-positive expiry becomes
 * null, and refreshable means a refresh token is stored.
 */
package com.jalrenor.access.client;

import com.jalrenor.access.server.model.Token;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.jfrog.access.client.TokenInfo;

/**
 * Token information implementation.
 */
class TokenInfoImpl implements TokenInfo {

    @Nonnull
    private final String tokenId;
    @Nonnull
    private final String issuer;
    @Nonnull
    private final String subject;
    @Nullable
    private final Long expiry;
    private final long issuedAt;
    private final boolean refreshable;

    TokenInfoImpl(@Nonnull Token token) {
        Objects.requireNonNull(token, "token is required");
        tokenId = requireNonBlank(token.getId(), "token ID is required");
        issuer = requireNonBlank(token.getOwner(), "issuer is required");
        subject = requireNonBlank(token.getSubject(), "subject is required");
        // Example: an expiry of 0 or -5 gives null, so no expiry is reported; 3600 stays 3600.
        expiry = token.getExpiry() <= 0 ? null : token.getExpiry();
        issuedAt = requireNonNegative(token.getCreated(), "A non-negative issued at value is required");
        // Only the presence of a refresh token counts; its value is not kept.
        refreshable = token.getRefreshToken() != null;
    }

    @Override
    @Nonnull
    public String getTokenId() {
        return tokenId;
    }

    @Override
    @Nonnull
    public String getIssuer() {
        return issuer;
    }

    @Override
    @Nonnull
    public String getSubject() {
        return subject;
    }

    @Nullable
    @Override
    public Long getExpiry() {
        return expiry;
    }

    @Override
    public long getIssuedAt() {
        return issuedAt;
    }

    @Override
    public boolean isRefreshable() {
        return refreshable;
    }

    /**
     * Rejects null, empty and whitespace-only strings, as StringUtils.isBlank defines them, with
     * IllegalArgumentException.
     */
    private static String requireNonBlank(String value, String message) {
        if (StringUtils.isBlank(value)) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    /**
     * Zero passes; only negative values are rejected.
     */
    private static long requireNonNegative(long value, String message) {
        if (value < 0) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
