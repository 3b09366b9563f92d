package com.jalrenor.access.client;

import java.security.PublicKey;
import java.util.Objects;
import java.util.function.Function;

import javax.annotation.Nonnull;

import org.jfrog.access.client.AccessClientConfig;
import org.jfrog.access.client.verifier.TokenVerifyContext;
import org.jfrog.access.common.ServiceId;
import org.jfrog.access.token.JwtAccessToken;

/**
 * Implementation of {@link TokenVerifyContext}.
 */
class AppCtxTokenVerifyContext implements TokenVerifyContext {

    /**
     * Returns true while the token ID is still stored.
     */
    private final Function<JwtAccessToken, Boolean> tokenExists;
    private final AccessClientConfig clientConfig;

    /**
     * C'tor.
     *
     * @param clientConfig Access client configuration which contains the root certificate.
     * @param tokenExists  a function to test whether the token ID exists in the database.
     */
    AppCtxTokenVerifyContext(@Nonnull AccessClientConfig clientConfig,
            @Nonnull Function<JwtAccessToken, Boolean> tokenExists) {
        this.clientConfig = Objects.requireNonNull(clientConfig, "Access client config is required");
        this.tokenExists = Objects.requireNonNull(tokenExists, "tokenExists function is required");
    }

    @Override
    @Nonnull
    public ServiceId getServiceId() {
        return clientConfig.getServiceId();
    }

    @Override
    @Nonnull
    public PublicKey getPublicKey() {
        // Read from the configuration on every call. A missing root certificate throws
        // NullPointerException.
        return clientConfig.getRootCertificate().getPublicKey();
    }

    @Override
    public boolean tokenRevoked(@Nonnull JwtAccessToken accessToken) {
        // A token whose ID is no longer stored counts as revoked.
        return !tokenExists.apply(accessToken);
    }
}
