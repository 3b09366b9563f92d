package com.jalrenor.access.server.services;

import com.jalrenor.access.server.AccessApplicationContext;
import com.jalrenor.access.server.db.service.TokenStorageService;
import com.jalrenor.access.server.exceptions.ForbiddenException;
import com.jalrenor.access.server.exceptions.TokenExpiredException;
import com.jalrenor.access.server.exceptions.UnauthorizedException;
import com.jalrenor.access.server.security.AccessPrincipal;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.jfrog.access.token.JwtAccessToken;
import org.jfrog.access.token.JwtAccessTokenImpl;

/**
 * Authenticates callers and holds each thread's logged-in principal.
 */
public class AuthenticationService {

    private static final String ADMIN_SCOPE = "admin";

    /**
     * Looked up on each call: the certificate service itself depends on this service.
     */
    private final AccessApplicationContext ctx;
    private final String adminUsername;
    private final String adminPassword;
    private final ThreadLocal<AccessPrincipal> currentPrincipal = new ThreadLocal<>();

    public AuthenticationService(@Nonnull AccessApplicationContext ctx, @Nonnull String adminUsername,
            @Nonnull String adminPassword) {
        this.ctx = Objects.requireNonNull(ctx);
        this.adminUsername = Objects.requireNonNull(adminUsername);
        this.adminPassword = Objects.requireNonNull(adminPassword);
    }

    /**
     * The principal is the token's subject, an admin when its scope is "admin".
     *
     * @throws UnauthorizedException for a missing, malformed, wrongly signed or no longer stored token.
     * @throws TokenExpiredException for an expired token.
     */
    @Nonnull
    public AccessPrincipal authenticate(@Nullable String tokenValue, @Nullable String clientAddress) {
        JwtAccessToken token;
        try {
            token = JwtAccessTokenImpl.parseTokenValue(tokenValue);
        } catch (IllegalArgumentException e) {
            throw new UnauthorizedException("Invalid access token.");
        }
        if (!token.verifySignature(ctx.beanForType(CertificateService.class).getRootCertificate().getPublicKey())) {
            throw new UnauthorizedException("Invalid access token signature.");
        }
        if (token.isExpired()) {
            throw new TokenExpiredException("Access token expired.");
        }
        if (!ctx.beanForType(TokenStorageService.class).findById(token.getTokenId()).isPresent()) {
            throw new UnauthorizedException("Access token revoked.");
        }
        return new AccessPrincipal(token.getSubject(), ADMIN_SCOPE.equals(token.getScope()));
    }

    /**
     * Only the admin credentials the context was given authenticate.
     *
     * @throws UnauthorizedException for any other credentials.
     */
    @Nonnull
    public AccessPrincipal authenticate(String username, String password, String clientAddress) {
        if (!adminUsername.equals(username) || !adminPassword.equals(password)) {
            throw new UnauthorizedException("Bad credentials.");
        }
        return new AccessPrincipal(username, true);
    }

    public void login(@Nonnull AccessPrincipal principal) {
        currentPrincipal.set(Objects.requireNonNull(principal, "principal is required"));
    }

    public void logout() {
        currentPrincipal.remove();
    }

    /**
     * @return the logged-in principal.
     * @throws ForbiddenException when no admin is logged in.
     */
    @Nonnull
    public AccessPrincipal requireAdmin() {
        AccessPrincipal principal = currentPrincipal.get();
        if (principal == null || !principal.isAdmin()) {
            throw new ForbiddenException("Admin permission is required.");
        }
        return principal;
    }
}
