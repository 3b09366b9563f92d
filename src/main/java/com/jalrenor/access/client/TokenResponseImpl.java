/*
 * Immutable token response built by the client base class; a null refresh token or expiry is
 * exposed as an empty optional rather than null.
 */
package com.jalrenor.access.client;

import java.util.Optional;
import java.util.OptionalLong;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.jfrog.access.client.TokenResponse;

/**
 * JFrog Access token response impl.
 */
class TokenResponseImpl implements TokenResponse {

    @Nonnull
    private final String tokenValue;
    @Nullable
    private final String refreshToken;
    @Nonnull
    private final String tokenType;
    @Nullable
    private final Long expiresIn;

    /**
     * Stores the arguments without checks; the callers must supply a non-null tokenValue and
     * tokenType.
     */
    TokenResponseImpl(@Nonnull String tokenValue, @Nullable String refreshToken, @Nonnull String tokenType,
            @Nullable Long expiresIn) {
        this.tokenValue = tokenValue;
        this.refreshToken = refreshToken;
        this.tokenType = tokenType;
        this.expiresIn = expiresIn;
    }

    @Override
    @Nonnull
    public String getTokenValue() {
        return tokenValue;
    }

    @Override
    @Nonnull
    public Optional<String> getRefreshToken() {
        return Optional.ofNullable(refreshToken);
    }

    @Override
    @Nonnull
    public String getTokenType() {
        return tokenType;
    }

    @Override
    @Nonnull
    public OptionalLong getExpiresIn() {
        // Example: 3600L gives OptionalLong.of(3600), and null gives an empty OptionalLong.
        return expiresIn == null ? OptionalLong.empty() : OptionalLong.of(expiresIn);
    }
}
