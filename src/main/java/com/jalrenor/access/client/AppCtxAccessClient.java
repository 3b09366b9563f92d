/*
 * Implements the token operations of the Access client in-process. It creates, refreshes and
 * revokes tokens through the token service and verifies them. Calls that change tokens run through
 * doAuthenticated with the configured service admin token. Verification goes to a
 * TokenVerificationManager built over a verify context and a Guava cache of results. The context's
 * revocation check calls back into tokenExists, which also logs in as the service admin.
 * parseToken looks in the same cache by token value before parsing, so a cached result supplies
 * the token object directly.
 */
package com.jalrenor.access.client;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.jalrenor.access.server.AccessApplicationContext;
import com.jalrenor.access.server.exceptions.TokenNotFoundException;
import com.jalrenor.access.server.model.Token;
import com.jalrenor.access.server.services.CreatedSignedToken;
import com.jalrenor.access.server.services.TokenService;
import com.jalrenor.access.server.services.TokenSpec;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.jfrog.access.client.AccessClient;
import org.jfrog.access.client.AccessClientConfig;
import org.jfrog.access.client.AccessServerRefusedException;
import org.jfrog.access.client.TokenRequest;
import org.jfrog.access.client.TokenResponse;
import org.jfrog.access.client.verifier.TokenVerificationManager;
import org.jfrog.access.client.verifier.TokenVerifyResult;
import org.jfrog.access.service.AccessServiceConfigKeys;
import org.jfrog.access.token.JwtAccessToken;
import org.jfrog.access.token.JwtAccessTokenImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access client working against an in-process application context.
 */
class AppCtxAccessClient extends AbstractAppCtxAccessClient implements AccessClient {
    private static final Logger log = LoggerFactory.getLogger(AppCtxAccessClient.class);

    private final TokenService tokenService;
    /**
     * Also handed to the verification manager; this class reads it in parseToken and runs
     * maintenance on it in close.
     */
    private final Cache<String, TokenVerifyResult> verifyResultCache;
    private final TokenVerificationManager tokenVerifier;

    AppCtxAccessClient(@Nonnull AccessApplicationContext ctx, @Nonnull AccessClientConfig clientConfig) {
        super(ctx, clientConfig);
        tokenService = ctx.beanForType(TokenService.class);
        // Built before the manager, because the manager takes the cache in its constructor.
        verifyResultCache = createVerifyTokenResultCache(clientConfig);
        // The method reference captures this object before construction ends; it runs only later,
        // when verification asks whether a token is revoked.
        AppCtxTokenVerifyContext verifyContext = new AppCtxTokenVerifyContext(clientConfig, this::tokenExists);
        tokenVerifier = new TokenVerificationManager(verifyContext, verifyResultCache);
    }

    private Cache<String, TokenVerifyResult> createVerifyTokenResultCache(@Nonnull AccessClientConfig clientConfig) {
        // Negative config values fall back to the service defaults, while zero is kept as
        // configured.
        long cacheEntryExpiry = getValueOrDefault(clientConfig.getTokenVerificationResultCacheExpiry(), "expiry",
                (Long) AccessServiceConfigKeys.tokenVerificationResultCacheExpiry.getDefaultValue());
        long cacheSize = getValueOrDefault(clientConfig.getTokenVerificationResultCacheSize(), "size",
                (Long) AccessServiceConfigKeys.tokenVerificationResultCacheSize.getDefaultValue());
        // Entries expire a fixed number of seconds after being written, not after last access, and
        // the cache is capped at cacheSize entries. Example: expiry 60 and size 1000 keep each
        // result at most a minute and about 1000 results in all; a size of 0 caches nothing.
        return CacheBuilder.newBuilder().expireAfterWrite(cacheEntryExpiry, TimeUnit.SECONDS).maximumSize(cacheSize).
                build();
    }

    /**
     * Example: value -1 with default 300 logs at debug and returns 300; value 0 returns 0.
     */
    private long getValueOrDefault(long value, String configName, long defaultValue) {
        if (value < 0) {
            log.debug("Token verification result cache configuration: {}={}, using default: {}",
                    configName, value, defaultValue);
            value = defaultValue;
        }
        return value;
    }

    @Override
    @Nonnull
    public TokenResponse createToken(@Nonnull TokenRequest tokenRequest) throws IOException, AccessServerRefusedException {
        // Runs as the service admin; the request's fields pass straight into a TokenSpec for the
        // token service.
        return doAuthenticated(getServiceAdminTokenValue(), () -> {
            TokenSpec tokenSpec = toTokenSpec(tokenRequest);
            CreatedSignedToken createdSignedToken = tokenService.createToken(tokenSpec);
            return createTokenResponse(createdSignedToken);
        });
    }

    @Override
    @Nonnull
    public TokenResponse refreshToken(@Nonnull TokenRequest tokenRequest, @Nonnull String refreshToken)
            throws IOException, AccessServerRefusedException {
        return doAuthenticated(getServiceAdminTokenValue(), () -> {
            TokenSpec tokenSpec = toTokenSpec(tokenRequest);
            // The refresh token and the new spec go to the token service together; its failures
            // come back mapped by doAuthenticated.
            CreatedSignedToken createdSignedToken = tokenService.refreshToken(refreshToken, tokenSpec);
            return createTokenResponse(createdSignedToken);
        });
    }

    @Override
    public void revokeToken(@Nonnull String tokenValue) throws IOException, AccessServerRefusedException {
        doAuthenticated(getServiceAdminTokenValue(), () -> {
            String tokenId;
            try {
                // An access token value parses to its token ID; any value the parser rejects with
                // IllegalArgumentException is treated as a refresh token instead.
                JwtAccessToken accessToken = JwtAccessTokenImpl.parseTokenValue(tokenValue);
                tokenId = accessToken.getTokenId();
                log.debug("Found by access token the token ID to revoke: {}", tokenId);
            } catch (IllegalArgumentException e) {
                log.debug("Failed to parse the token value as access token, assuming a refresh token.", e);
                // If the refresh token lookup finds nothing, TokenNotFoundException is thrown, and
                // doAuthenticated turns it into a 404.
                Optional<Token> token = tokenService.getTokenByRefreshToken(tokenValue);
                if (!token.isPresent()) {
                    log.debug("Token was not found also by refresh token - assuming already revoked.");
                    throw new TokenNotFoundException("Token not found.");
                }
                tokenId = token.get().getId();
                log.debug("Found by refresh token the token ID to revoke: {}", tokenId);
            }
            // Both branches reach here with a resolved ID.
            tokenService.revokeToken(tokenId);
        });
    }

    @Override
    public void revokeTokenById(@Nonnull String tokenId) throws IOException, AccessServerRefusedException {
        // Revokes by ID with no parsing or lookup; the ID is passed as is.
        doAuthenticated(getServiceAdminTokenValue(), () -> tokenService.revokeToken(tokenId));
    }

    @Override
    public boolean verifyToken(@Nonnull JwtAccessToken accessToken) throws IOException, AccessServerRefusedException {
        // Delegates entirely to the verification manager, which gets the service ID, public key
        // and revocation check from the verify context.
        return tokenVerifier.verify(accessToken);
    }

    /**
     * Converts the checked IOException from doAuthenticated into an unchecked refusal with status
     * 500, because a java.util.function.Function cannot throw checked exceptions.
     */
    private boolean tokenExists(@Nonnull JwtAccessToken accessToken) {
        try {
            // Each existence check logs in as the service admin and out again.
            return doAuthenticated(getServiceAdminTokenValue(), () -> { return tokenService.tokenExists(accessToken.getTokenId()); });
        } catch (IOException e) {
            throw new AccessServerRefusedException(500, e.getMessage());
        }
    }

    @Override
    public boolean verifyToken(@Nonnull String tokenValue) throws IOException, AccessServerRefusedException {
        // Goes through parseToken, so a cached result supplies the token object without parsing
        // again.
        JwtAccessToken accessToken = parseToken(tokenValue);
        return verifyToken(accessToken);
    }

    @Override
    @Nonnull
    public JwtAccessToken parseToken(@Nonnull String tokenValue) {
        // A cache hit returns the token object stored with the verification result. A miss parses
        // the raw value, which can throw IllegalArgumentException for malformed input; revokeToken
        // relies on that exception.
        TokenVerifyResult tokenVerifyResult = verifyResultCache.getIfPresent(tokenValue);
        if (tokenVerifyResult != null) {
            return tokenVerifyResult.getAccessToken();
        }
        return JwtAccessTokenImpl.parseTokenValue(tokenValue);
    }

    @Override
    public JwtAccessToken authenticate(@Nonnull String token) throws IOException, AccessServerRefusedException {
        boolean valid = verifyToken(token);
        // A failed verification stops here with a plain RuntimeException, so an invalid token
        // never reaches the parse below.
        if (!valid) {
            throw new RuntimeException("Token validation failed");
        }
        return parseToken(token);
    }

    @Override
    public void close() throws IOException {
        // Runs pending Guava cache maintenance; cleanUp does not empty the cache, so entries stay
        // until they expire or are evicted.
        verifyResultCache.cleanUp();
    }
}
