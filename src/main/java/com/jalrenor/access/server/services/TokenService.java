/*
 * Issues and manages access tokens: each created token is recorded in the token store and signed
 * as an RS256 JWT with the root private key, whose certificate the authentication service later
 * uses to verify it. The record holds ID, owner, subject, times and refresh token, while the JWT
 * also carries scope, audience and payload. Authentication requires the record to still be
 * present, so deleting a record revokes the token.
 */
package com.jalrenor.access.server.services;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.jalrenor.access.server.db.service.TokenStorageService;
import com.jalrenor.access.server.exceptions.TokenNotFoundException;
import com.jalrenor.access.server.exceptions.UnauthorizedException;
import com.jalrenor.access.server.model.Token;

import java.security.interfaces.RSAPrivateKey;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.jfrog.access.token.JwtAccessTokenImpl;

/**
 * Creates, refreshes, revokes and lists tokens. Operations marked admin throw ForbiddenException when
 * the logged-in principal is not an admin.
 */
public class TokenService {

    private final AuthenticationService authenticationService;
    private final TokenStorageService tokenStorageService;
    private final CertificateService certificateService;

    public TokenService(@Nonnull AuthenticationService authenticationService,
            @Nonnull TokenStorageService tokenStorageService, @Nonnull CertificateService certificateService) {
        this.authenticationService = Objects.requireNonNull(authenticationService);
        this.tokenStorageService = Objects.requireNonNull(tokenStorageService);
        this.certificateService = Objects.requireNonNull(certificateService);
    }

    /**
     * Stores a new token owned by the logged-in principal and signs it with the root key (admin).
     */
    @Nonnull
    public CreatedSignedToken createToken(@Nonnull TokenSpec tokenSpec) {
        // The owner and JWT issuer are the logged-in admin's name, which for a token-authenticated
        // caller is that token's subject.
        String owner = authenticationService.requireAdmin().getName();
        long created = System.currentTimeMillis();
        Long expiresIn = tokenSpec.getExpiresIn();
        // Zero stands for no expiry; for example expiresIn 60 with created at 1,000 ms gives
        // expiry 61,000.
        long expiry = expiresIn == null ? 0 : created + TimeUnit.SECONDS.toMillis(expiresIn);
        String refreshToken = tokenSpec.isRefreshable() ? UUID.randomUUID().toString() : null;
        Token token = new Token(UUID.randomUUID().toString(), owner, tokenSpec.getSubject(), expiry, created,
                refreshToken);
        // The ID set here is what the authentication service looks up in the store, which links
        // the JWT to its record.
        JWTCreator.Builder jwt = JWT.create().withJWTId(token.getId()).withIssuer(owner)
                .withSubject(tokenSpec.getSubject()).withClaim("scp", tokenSpec.getScope())
                .withIssuedAt(new Date(created));
        if (tokenSpec.getAudience() != null) {
            jwt.withAudience(tokenSpec.getAudience());
        }
        if (expiresIn != null) {
            jwt.withExpiresAt(new Date(expiry));
        }
        if (tokenSpec.getPayload() != null) {
            jwt.withClaim("payload", tokenSpec.getPayload());
        }
        // The cast holds because the certificate service generates an RSA key pair; a null public
        // key is enough since this algorithm is used here only to sign.
        String tokenValue = jwt.sign(Algorithm.RSA256(null, (RSAPrivateKey) certificateService.getRootPrivateKey()));
        // Saved only after signing succeeds, so a signing failure leaves no record.
        tokenStorageService.save(token);
        return new CreatedSignedToken(JwtAccessTokenImpl.parseTokenValue(tokenValue), refreshToken, tokenSpec);
    }

    /**
     * Replaces the token stored with this refresh token by a new one (admin).
     *
     * @throws UnauthorizedException for an unknown refresh token.
     */
    @Nonnull
    public CreatedSignedToken refreshToken(@Nonnull String refreshToken, @Nonnull TokenSpec tokenSpec) {
        authenticationService.requireAdmin();
        // The old record is found by its refresh token and then deleted, so its access token stops
        // authenticating.
        Token token = tokenStorageService.findByRefreshToken(refreshToken)
                .orElseThrow(() -> new UnauthorizedException("Invalid refresh token."));
        tokenStorageService.delete(token.getId());
        // The new token is built only from the given spec and the current admin; nothing is copied
        // from the old record.
        return createToken(tokenSpec);
    }

    @Nonnull
    public Optional<Token> getTokenByRefreshToken(@Nonnull String refreshToken) {
        // Performs no admin check, unlike the operations that change or list tokens.
        return tokenStorageService.findByRefreshToken(refreshToken);
    }

    /**
     * Removes the token (admin).
     *
     * @throws TokenNotFoundException for an unknown ID.
     */
    public void revokeToken(@Nonnull String tokenId) {
        authenticationService.requireAdmin();
        if (!tokenStorageService.delete(tokenId)) {
            throw new TokenNotFoundException("Token not found: " + tokenId);
        }
    }

    public boolean tokenExists(@Nonnull String tokenId) {
        // No admin check; true only while a record with this ID is stored.
        return tokenStorageService.findById(tokenId).isPresent();
    }

    /**
     * Admin only.
     */
    @Nonnull
    public List<Token> getTokensByOwner(@Nonnull String owner) {
        authenticationService.requireAdmin();
        return tokenStorageService.findByOwner(owner);
    }
}
