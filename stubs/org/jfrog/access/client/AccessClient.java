// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.client;

import java.io.Closeable;
import java.io.IOException;

import javax.annotation.Nonnull;

import org.jfrog.access.token.JwtAccessToken;

/**
 * Client for creating, revoking and verifying access tokens.
 */
public interface AccessClient extends Closeable {

    @Nonnull
    TokenResponse createToken(@Nonnull TokenRequest tokenRequest) throws IOException, AccessServerRefusedException;

    @Nonnull
    TokenResponse refreshToken(@Nonnull TokenRequest tokenRequest, @Nonnull String refreshToken)
            throws IOException, AccessServerRefusedException;

    void revokeToken(@Nonnull String tokenValue) throws IOException, AccessServerRefusedException;

    void revokeTokenById(@Nonnull String tokenId) throws IOException, AccessServerRefusedException;

    boolean verifyToken(@Nonnull JwtAccessToken accessToken) throws IOException, AccessServerRefusedException;

    boolean verifyToken(@Nonnull String tokenValue) throws IOException, AccessServerRefusedException;

    @Nonnull
    JwtAccessToken parseToken(@Nonnull String tokenValue);

    JwtAccessToken authenticate(@Nonnull String token) throws IOException, AccessServerRefusedException;
}
