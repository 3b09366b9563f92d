/*
 * Implements the admin operations of the Access client against services taken from the application
 * context. These operations issue a service admin token, return and sign certificates, export and
 * import the server, and list tokens. Reading the root certificate and ping run without
 * authentication. createServiceAdminToken logs in with a username and password, and the other
 * operations use the service admin token from the config. Certificates are returned as Base64 of
 * their encoded form, and close does nothing.
 */
package com.jalrenor.access.client;

import com.jalrenor.access.server.AccessApplicationContext;
import com.jalrenor.access.server.backup.BackupService;
import com.jalrenor.access.server.model.Token;
import com.jalrenor.access.server.services.CertificateService;
import com.jalrenor.access.server.services.CreatedSignedToken;
import com.jalrenor.access.server.services.TokenService;
import com.jalrenor.access.server.services.TokenSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.jfrog.access.client.AccessAdminClient;
import org.jfrog.access.client.AccessClientConfig;
import org.jfrog.access.client.AccessServerRefusedException;
import org.jfrog.access.client.TokenInfo;
import org.jfrog.access.client.TokenRequest;
import org.jfrog.access.client.TokenResponse;
import org.jfrog.access.client.TokensInfoResponse;
import org.jfrog.access.common.ServiceId;
import org.jfrog.access.service.AccessServiceBootstrap;
import org.jfrog.access.ssl.CertificateGenerationException;

/**
 * Access admin client working against an in-process application context.
 */
class AppCtxAccessAdminClient extends AbstractAppCtxAccessClient implements AccessAdminClient {

    /**
     * Fetched once in the constructor, after the base class has resolved its own services.
     */
    private final CertificateService certificateService;
    private final TokenService tokenService;
    private final BackupService backupService;

    AppCtxAccessAdminClient(@Nonnull AccessApplicationContext ctx, @Nonnull AccessClientConfig clientConfig) {
        super(ctx, clientConfig);
        certificateService = ctx.beanForType(CertificateService.class);
        tokenService = ctx.beanForType(TokenService.class);
        backupService = ctx.beanForType(BackupService.class);
    }

    @Override
    @Nonnull
    public TokenResponse createServiceAdminToken(@Nonnull ServiceId serviceId, @Nonnull String username,
            @Nonnull String pass) throws IOException {
        // Authenticates with the given credentials instead of the configured admin token; the
        // request comes from the bootstrap helper for the service ID and then goes through the
        // same spec conversion and token creation as ordinary tokens.
        return doAuthenticated(username, pass, () -> {
            TokenRequest tokenRequest = AccessServiceBootstrap.createServiceAdminTokenRequest(serviceId);
            TokenSpec tokenSpec = toTokenSpec(tokenRequest);
            CreatedSignedToken createdSignedToken = tokenService.createToken(tokenSpec);
            return createTokenResponse(createdSignedToken);
        });
    }

    @Override
    @Nonnull
    public String getRootCertificate() throws IOException {
        // Not wrapped in doAuthenticated, so no login happens and service exceptions are not
        // mapped to status codes here.
        Certificate certificate = certificateService.getRootCertificate();
        return certToString(certificate);
    }

    @Override
    @Nonnull
    public String createAndSignCertificate(@Nonnull ServiceId serviceId, @Nonnull PublicKey servicePublicKey,
            @Nullable Long expireIn) throws IOException {
        // The certificate subject is the service ID's formatted name; expireIn is passed through
        // as is, null included.
        return doAuthenticated(getServiceAdminTokenValue(), () -> {
            try {
                Certificate certificate = certificateService.createAndSignCertificate(serviceId.getFormattedName(),
                        servicePublicKey, BigInteger.ONE, expireIn);
                return certToString(certificate);
            } catch (CertificateGenerationException e) {
                // A generation failure becomes a 500 with a fixed message; the cause stays
                // attached.
                throw new AccessServerRefusedException(500,
                        "Failed to generate and sign certificate, see logs for more details.", e);
            }
        });
    }

    /**
     * Base64 with the basic alphabet and no line breaks over the certificate's encoded bytes; an
     * encoding failure becomes a 500.
     */
    private String certToString(Certificate certificate) {
        try {
            return Base64.getEncoder().encodeToString(certificate.getEncoded());
        } catch (CertificateEncodingException e) {
            throw new AccessServerRefusedException(500, "Failed to encode certificate.", e);
        }
    }

    @Override
    public boolean ping() {
        // Only reports whether the context is running; no authenticated call is made.
        return ctx.isRunning();
    }

    @Override
    public void exportAccessServer() throws IOException {
        // The method reference binds to the VoidCallable overload, so the export runs between
        // login and logout.
        doAuthenticated(getServiceAdminTokenValue(), backupService::exportAccessServer);
    }

    @Override
    public void importAccessServer() throws IOException {
        doAuthenticated(getServiceAdminTokenValue(), backupService::importAccessServer);
    }

    @Override
    @Nonnull
    public TokensInfoResponse getTokensInfo() throws IOException {
        return doAuthenticated(getServiceAdminTokenValue(), () -> {
            // Lists tokens whose owner matches this client's service ID by formatted name; no
            // tokens gives an empty response.
            List<Token> tokens = tokenService.getTokensByOwner(getServiceId().getFormattedName());
            // Each TokenInfoImpl validates its token. One token with a blank ID, owner or subject,
            // or a negative creation time, fails the whole call with IllegalArgumentException,
            // which doAuthenticated maps to a 500.
            List<TokenInfo> tokensInfo = tokens.stream().map(TokenInfoImpl::new).collect(Collectors.toList());
            return new TokensInfoResponseImpl(tokensInfo);
        });
    }

    @Override
    public void close() throws IOException {
        // nothing to close
    }
}
