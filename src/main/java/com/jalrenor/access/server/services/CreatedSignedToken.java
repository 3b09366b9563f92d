package com.jalrenor.access.server.services;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.jfrog.access.token.JwtAccessToken;

/**
 * A newly created token: the signed access token, its refresh token and the spec it came from.
 */
public class CreatedSignedToken {

    private final JwtAccessToken accessToken;
    @Nullable
    private final String refreshToken;
    private final TokenSpec tokenSpec;

    public CreatedSignedToken(@Nonnull JwtAccessToken accessToken, @Nullable String refreshToken,
            @Nonnull TokenSpec tokenSpec) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.tokenSpec = tokenSpec;
    }

    @Nonnull
    public JwtAccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * @return null when the token is not refreshable.
     */
    @Nullable
    public String getRefreshToken() {
        return refreshToken;
    }

    @Nonnull
    public TokenSpec getTokenSpec() {
        return tokenSpec;
    }
}
