/*
 * Lets clients call Access services directly through an in-process application context. The
 * constructor fetches the authentication and token storage services from the context once.
 * Subclasses wrap each operation in a doAuthenticated overload. Each overload turns a token, or a
 * username and password, into a deferred principal and passes it to the private overload. That
 * overload logs the principal in, runs the action, logs out in a finally block and maps service
 * exceptions to AccessServerRefusedException with an HTTP-style status. Two helpers convert
 * between the client library's token request and response types and the server's TokenSpec.
 */
package com.jalrenor.access.client;

import com.jalrenor.access.server.AccessApplicationContext;
import com.jalrenor.access.server.db.service.TokenStorageService;
import com.jalrenor.access.server.exceptions.ForbiddenException;
import com.jalrenor.access.server.exceptions.TokenExpiredException;
import com.jalrenor.access.server.exceptions.TokenNotFoundException;
import com.jalrenor.access.server.exceptions.UnauthorizedException;
import com.jalrenor.access.server.security.AccessPrincipal;
import com.jalrenor.access.server.services.AuthenticationService;
import com.jalrenor.access.server.services.CreatedSignedToken;
import com.jalrenor.access.server.services.TokenSpec;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.jfrog.access.client.AccessClientConfig;
import org.jfrog.access.client.AccessServerRefusedException;
import org.jfrog.access.client.TokenRequest;
import org.jfrog.access.client.TokenResponse;
import org.jfrog.access.common.ServiceId;

abstract class AbstractAppCtxAccessClient {

    protected final AccessClientConfig clientConfig;
    protected final AccessApplicationContext ctx;
    /**
     * Looked up once at construction and shared by every call made through this client.
     */
    protected final AuthenticationService authenticationService;
    protected final TokenStorageService tokenStorageService;

    /**
     * Adapts a void action to Callable, so actions with no result use the same doAuthenticated
     * path and exception mapping; call() runs voidCall() and returns null.
     */
    protected interface VoidCallable extends Callable<Void> {
        void voidCall() throws Exception;

        @Override
        default Void call() throws Exception {
            voidCall();
            return null;
        }
    }

    /**
     * A null context or config fails fast with a NullPointerException carrying the given message,
     * before any bean lookup.
     */
    AbstractAppCtxAccessClient(@Nonnull AccessApplicationContext ctx, @Nonnull AccessClientConfig clientConfig) {
        this.ctx = Objects.requireNonNull(ctx, "Access application context is required");
        this.clientConfig = Objects.requireNonNull(clientConfig, "Access client config is required");
        authenticationService = ctx.beanForType(AuthenticationService.class);
        tokenStorageService = ctx.beanForType(TokenStorageService.class);
    }

    /**
     * Builds the client response from the created token: the access token's value, the refresh
     * token as given, the fixed type Bearer, and the expiry from the spec the token was created
     * with.
     */
    protected TokenResponse createTokenResponse(CreatedSignedToken createdSignedToken) {
        return new TokenResponseImpl(createdSignedToken.getAccessToken().getTokenValue(),
                createdSignedToken.getRefreshToken(), "Bearer", createdSignedToken.getTokenSpec().getExpiresIn());
    }

    /**
     * Copies each field of the client request into a fresh TokenSpec; nothing is validated or
     * defaulted here.
     */
    protected TokenSpec toTokenSpec(@Nonnull TokenRequest tokenRequest) {
        return TokenSpec.create()
                .scope(tokenRequest.getScope())
                .subject(tokenRequest.getSubject())
                .expiresIn(tokenRequest.getExpiresIn())
                .payload(tokenRequest.getPayload())
                .refreshable(tokenRequest.isRefreshable())
                .audience(tokenRequest.getAudience());
    }

    /**
     * Get the current Access service admin token.
     *
     * @return the service admin token value.
     */
    @Nullable
    protected String getServiceAdminTokenValue() {
        return clientConfig.getServiceAdminToken();
    }

    /**
     * Get the service id description for this Access client.
     *
     * @return the service id.
     */
    @Nullable
    protected ServiceId getServiceId() {
        return clientConfig.getServiceId();
    }

    /**
     * The principal is wrapped in a Callable, so authenticate runs inside the private overload's
     * try block and its failures get the same status mapping as the action's own.
     */
    protected <T> T doAuthenticated(@Nonnull String tokenValue, Callable<T> action) throws IOException {
        Callable<AccessPrincipal> principal = () -> authenticationService.authenticate(tokenValue, null);
        return doAuthenticated(principal, action);
    }

    /**
     * Lets a void lambda or method reference, such as a backup export, be passed directly; its
     * null result is discarded.
     */
    protected void doAuthenticated(@Nonnull String tokenValue, VoidCallable action) throws IOException {
        Callable<AccessPrincipal> principal = () -> authenticationService.authenticate(tokenValue, null);
        doAuthenticated(principal, action);
    }

    /**
     * Checks the credentials inside the same try block as the token overloads, so a bad password
     * maps to a refused call rather than escaping raw.
     */
    protected <T> T doAuthenticated(@Nonnull String username, String pass, Callable<T> action) throws IOException {
        Callable<AccessPrincipal> principal = () -> authenticationService.authenticate(username, pass, "127.0.0.1");
        return doAuthenticated(principal, action);
    }

    /**
     * Authenticates, then runs the action between login and logout. IOException is rethrown as is.
     * Known service exceptions, authentication failures included, map to 401, 403 or 404. Any
     * other exception becomes 500.
     */
    private <T> T doAuthenticated(Callable<AccessPrincipal> principal, Callable<T> action) throws IOException {
        // Login is inside the try, so a failing authenticate or login is mapped like any other
        // error, and the finally block still runs logout.
        try {
            authenticationService.login(principal.call());
            return action.call();
        } catch (IOException e) {
            // Listed before the generic clause, so an IOException is rethrown as is rather than
            // wrapped as a 500.
            throw e;
        } catch (UnauthorizedException | TokenExpiredException e) {
            // Example: an expired token surfaces as a refused call with status 401 and the
            // service's own message, with the original exception as the cause.
            throw new AccessServerRefusedException(401, e.getMessage(), e);
        } catch (ForbiddenException e) {
            throw new AccessServerRefusedException(403, e.getMessage(), e);
        } catch (TokenNotFoundException e) {
            throw new AccessServerRefusedException(404, e.getMessage(), e);
        } catch (Exception e) {
            // Anything not matched above, including runtime exceptions from the action, becomes
            // status 500.
            throw new AccessServerRefusedException(500, e.getMessage(), e);
        } finally {
            // Runs whether the action returns or throws, so the login made for this call never
            // outlives it.
            authenticationService.logout();
        }
    }
}
