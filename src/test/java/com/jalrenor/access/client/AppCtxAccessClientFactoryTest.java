/*
 * Exercises the client factory against a real in-process application context, with a fresh context
 * for each test. setUp uses a non-secured admin client to fetch the root certificate and obtain a
 * service admin token, then builds a secured admin client and a secured client that both carry it.
 * Every operation therefore runs as the service's admin unless a test builds a client from another
 * config. Refusals are checked through the status code on AccessServerRefusedException.
 */
package com.jalrenor.access.client;

import static org.junit.Assert.*;

import com.jalrenor.access.server.AccessApplicationContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import org.jfrog.access.client.AccessAdminClient;
import org.jfrog.access.client.AccessClient;
import org.jfrog.access.client.AccessClientConfig;
import org.jfrog.access.client.AccessServerRefusedException;
import org.jfrog.access.client.TokenInfo;
import org.jfrog.access.client.TokenRequest;
import org.jfrog.access.client.TokenResponse;
import org.jfrog.access.common.ServiceId;
import org.jfrog.access.service.AccessServiceConfigStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each job through the factory, its clients and a real application context.
 */
public class AppCtxAccessClientFactoryTest {

    /**
     * Its formatted name, svc@1, is the admin token's subject and thus the owner and issuer of
     * tokens the clients create.
     */
    private static final ServiceId SERVICE = new ServiceId("svc", "1");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AccessApplicationContext ctx;
    private AppCtxAccessClientFactory factory;
    private X509Certificate root;
    private String adminToken;
    private AccessAdminClient admin;
    private AccessClient client;

    @Before
    public void setUp() throws Exception {
        // These credentials must match those passed to createServiceAdminToken below.
        ctx = new AccessApplicationContext("admin", "secret", new File(tmp.getRoot(), "backup"));
        factory = new AppCtxAccessClientFactory(ctx);
        AccessAdminClient bootstrap = factory.createNonSecuredAdminClient(config(null, null));
        root = decode(bootstrap.getRootCertificate());
        adminToken = bootstrap.createServiceAdminToken(SERVICE, "admin", "secret").getTokenValue();
        admin = factory.createSecuredAdminClient(config(adminToken, root));
        client = factory.createSecuredClient(config(adminToken, root));
    }

    @After
    public void tearDown() {
        ctx.close();
    }

    private AccessClientConfig config(String token, X509Certificate rootCertificate) {
        return factory.createClientConfig(new AccessServiceConfigStore(SERVICE, token, rootCertificate));
    }

    private static X509Certificate decode(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    /**
     * Tokens made through this helper all have scope read and are refreshable, so only subject and
     * expiry vary.
     */
    private static TokenRequest request(String subject, Long expiresIn) {
        return new TokenRequest(subject, "read", expiresIn, true, "svc@1", null);
    }

    private TokenResponse create(String subject, Long expiresIn) throws IOException {
        return client.createToken(request(subject, expiresIn));
    }

    /**
     * Runs a call that must be refused and returns the status code it was refused with.
     */
    private static int status(ThrowingRunnable call) {
        return assertThrows(AccessServerRefusedException.class, call).getStatusCode();
    }

    @Test
    public void createClientConfigCachesUnlessExpiryIsZero() throws Exception {
        String token = create("u", null).getTokenValue();
        // The shared client's config comes from createClientConfig, while this one is built
        // directly; after revocation the first still reports the token valid and this one does
        // not.
        AccessClient uncached = factory.createSecuredClient(new AccessClientConfig(SERVICE, adminToken, root, 0, 9));
        assertTrue(client.verifyToken(token));
        assertTrue(uncached.verifyToken(token));
        client.revokeToken(token);
        assertTrue(client.verifyToken(token));
        assertFalse(uncached.verifyToken(token));
    }

    @Test
    public void createServiceAdminToken() throws Exception {
        // The service admin token's subject is the service's formatted name and its scope is
        // admin, which the authentication service reads as admin rights.
        TokenResponse response = admin.createServiceAdminToken(SERVICE, "admin", "secret");
        assertEquals("svc@1", client.parseToken(response.getTokenValue()).getSubject());
        assertEquals("admin", client.parseToken(response.getTokenValue()).getScope());
    }

    @Test
    public void getRootCertificateIsSelfSignedAndSignsTokens() throws Exception {
        // Passes only for a self-signed root, as the certificate's own public key checks its
        // signature.
        root.verify(root.getPublicKey());
        assertTrue(client.parseToken(adminToken).verifySignature(root.getPublicKey()));
    }

    @Test
    public void createAndSignCertificate() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // With a null expiry the certificate ends with the root; the test expects serial one and
        // subject CN=svc@1 although neither is passed here.
        X509Certificate cert = decode(admin.createAndSignCertificate(SERVICE, keys.getPublic(), null));
        cert.verify(root.getPublicKey());
        assertEquals("CN=svc@1", cert.getSubjectX500Principal().getName());
        assertEquals(BigInteger.ONE, cert.getSerialNumber());
        assertEquals(root.getNotAfter(), cert.getNotAfter());
    }

    @Test
    public void pingWhileRunning() {
        assertTrue(admin.ping());
        ctx.close();
        // After close the test expects ping to report false.
        assertFalse(admin.ping());
    }

    @Test
    public void exportThenImportRestoresRevokedToken() throws Exception {
        // Import fails before any export because the backup file does not exist yet.
        assertThrows(IOException.class, admin::importAccessServer);
        String token = create("u", null).getTokenValue();
        admin.exportAccessServer();
        client.revokeToken(token);
        // Import restores the exported record that the revocation removed; a fresh client checks
        // it so that no earlier verification result is reused.
        admin.importAccessServer();
        assertTrue(factory.createSecuredClient(config(adminToken, root)).verifyToken(token));
    }

    @Test
    public void getTokensInfoListsServiceTokens() throws Exception {
        String id = client.parseToken(create("u", 60L).getTokenValue()).getTokenId();
        List<TokenInfo> tokens = admin.getTokensInfo().getTokens();
        assertEquals(1, tokens.size());
        assertEquals(id, tokens.get(0).getTokenId());
        // svc@1 is the admin token's subject, which TokenService takes as owner and issuer.
        assertEquals("svc@1", tokens.get(0).getIssuer());
    }

    @Test
    public void tokenInfoRules() throws Exception {
        create("u", null);
        // A token created without expiry is listed with a null expiry rather than zero.
        assertNull(admin.getTokensInfo().getTokens().get(0).getExpiry());
        create(" ", null);
        // Once a token with a blank subject is stored, the test expects listing to fail with 500.
        assertEquals(500, status(admin::getTokensInfo));
    }

    @Test
    public void createToken() throws Exception {
        TokenResponse response = create("u", 60L);
        // The requested 60 seconds come back unchanged, and a refresh token exists because the
        // helper's requests are refreshable.
        assertEquals(60L, response.getExpiresIn().getAsLong());
        assertTrue(response.getRefreshToken().isPresent());
        assertEquals("u", client.parseToken(response.getTokenValue()).getSubject());
    }

    @Test
    public void refreshTokenReplacesOldToken() throws Exception {
        TokenResponse old = create("u", null);
        TokenResponse renewed = client.refreshToken(request("u", null), old.getRefreshToken().get());
        // Refreshing deletes the old record, so the old access token no longer verifies.
        assertFalse(client.verifyToken(old.getTokenValue()));
        assertTrue(client.verifyToken(renewed.getTokenValue()));
    }

    @Test
    public void revokeTokenByAccessOrRefreshToken() throws Exception {
        client.revokeToken(create("u", null).getTokenValue());
        // revokeToken accepts either an access token or its refresh token; both records end up
        // removed.
        client.revokeToken(create("v", null).getRefreshToken().get());
        assertTrue(admin.getTokensInfo().getTokens().isEmpty());
    }

    @Test
    public void revokeTokenById() throws Exception {
        String token = create("u", null).getTokenValue();
        client.revokeTokenById(client.parseToken(token).getTokenId());
        assertFalse(client.verifyToken(token));
    }

    @Test
    public void verifyToken() throws Exception {
        assertTrue(client.verifyToken(create("u", null).getTokenValue()));
    }

    @Test
    public void parseToken() throws Exception {
        String token = create("u", null).getTokenValue();
        assertEquals(token, client.parseToken(token).getTokenValue());
        assertThrows(IllegalArgumentException.class, () -> client.parseToken("not-a-jwt"));
    }

    @Test
    public void authenticate() throws Exception {
        assertEquals("u", client.authenticate(create("u", null).getTokenValue()).getSubject());
    }

    @Test
    public void refusalsMapToStatusCodes() throws Exception {
        // An unknown refresh token makes TokenService throw UnauthorizedException, which the test
        // expects as 401.
        assertEquals(401, status(() -> client.refreshToken(request("u", null), "unknown")));
        String readToken = create("u", null).getTokenValue();
        // A token with scope read is not admin, so requireAdmin refuses it, expected here as 403.
        assertEquals(403, status(() -> factory.createSecuredClient(config(readToken, root)).createToken(
                request("u", null))));
        // An unknown ID is expected to give 404.
        assertEquals(404, status(() -> client.revokeTokenById("unknown")));
        assertEquals(404, status(() -> client.revokeToken("unknown")));
        assertEquals(401, status(() -> admin.createServiceAdminToken(SERVICE, "admin", "wrong")));
        assertEquals(401, status(() -> factory.createSecuredClient(config("bad", root))
                .createToken(request("u", null))));
        // Zero seconds puts the expiry at the creation millisecond, so this admin-scoped token is
        // expected to be expired when used, and expiry is refused with 401 like a malformed token.
        String expired = client.createToken(new TokenRequest("svc@1", "admin", 0L, false, null, null))
                .getTokenValue();
        assertEquals(401, status(() -> factory.createSecuredClient(config(expired, root))
                .createToken(request("u", null))));
    }

    @Test
    public void verificationFailsOnAudienceExpiryAndOtherRoot() throws Exception {
        String token = create("u", null).getTokenValue();
        // A client configured for a different service does not verify a token made for svc@1.
        AccessClientConfig other = new AccessClientConfig(new ServiceId("other", "1"), adminToken, root, -1, -1);
        assertFalse(factory.createSecuredClient(other).verifyToken(token));
        String expired = create("u", 0L).getTokenValue();
        assertFalse(client.verifyToken(expired));
        assertEquals("Token validation failed", assertThrows(RuntimeException.class,
                () -> client.authenticate(expired)).getMessage());
        // A second context generates its own root key, so a client trusting that root rejects
        // tokens signed by the first.
        try (AccessApplicationContext otherCtx = new AccessApplicationContext("a", "b", tmp.newFile())) {
            X509Certificate otherRoot = decode(new AppCtxAccessClientFactory(otherCtx)
                    .createSecuredAdminClient(config(null, null)).getRootCertificate());
            assertFalse(factory.createSecuredClient(config(adminToken, otherRoot)).verifyToken(token));
        }
    }
}
