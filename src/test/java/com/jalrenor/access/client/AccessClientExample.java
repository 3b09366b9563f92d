/*
 * Runs an access server in-process and drives it through the factory's clients, printing each
 * step. A bootstrap admin client, configured with neither token nor root certificate, fetches the
 * root certificate and trades the context's admin credentials for a service admin token. Later
 * clients carry that token and certificate, then create a token, verify it, list tokens and revoke
 * it.
 */
package com.jalrenor.access.client;

import com.jalrenor.access.server.AccessApplicationContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.jfrog.access.client.AccessAdminClient;
import org.jfrog.access.client.AccessClient;
import org.jfrog.access.client.AccessClientConfig;
import org.jfrog.access.client.TokenInfo;
import org.jfrog.access.client.TokenRequest;
import org.jfrog.access.common.ServiceId;
import org.jfrog.access.service.AccessServiceConfigStore;

/**
 * Example: a service gets its admin token, then creates, verifies, lists and revokes a token.
 */
public class AccessClientExample {

    public static void main(String[] args) throws Exception {
        // The context needs a backup file path; the example never backs up, so a file in a
        // temporary directory is enough.
        File backupFile = new File(Files.createTempDirectory("access").toFile(), "backup");
        ServiceId serviceId = new ServiceId("example", "1");
        try (AccessApplicationContext ctx = new AccessApplicationContext("admin", "password", backupFile)) {
            AppCtxAccessClientFactory factory = new AppCtxAccessClientFactory(ctx);
            AccessAdminClient setupClient = factory.createSecuredAdminClient(
                    factory.createClientConfig(new AccessServiceConfigStore(serviceId, null, null)));
            // The root certificate arrives as Base64 text and is decoded into an X509Certificate.
            X509Certificate root = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getDecoder().decode(setupClient.getRootCertificate())));
            System.out.println("Root certificate: " + root.getSubjectX500Principal());
            // These credentials must match the ones given to the context, or the server refuses.
            String adminToken = setupClient.createServiceAdminToken(serviceId, "admin", "password").getTokenValue();
            System.out.println("Service admin token: " + adminToken);
            // The bootstrap client is closed once the admin token is obtained; the clients below
            // use a config holding that token and the root.
            setupClient.close();
            AccessClientConfig config = factory.createClientConfig(
                    new AccessServiceConfigStore(serviceId, adminToken, root));
            try (AccessClient client = factory.createSecuredClient(config);
                    AccessAdminClient adminClient = factory.createSecuredAdminClient(config);
                    AccessClient newClient = factory.createSecuredClient(config)) {
                String token = client.createToken(new TokenRequest("user", "read", 3600L, true,
                        serviceId.getFormattedName(), null)).getTokenValue();
                System.out.println("Token: " + token);
                System.out.println("Verified: " + client.verifyToken(token));
                for (TokenInfo info : adminClient.getTokensInfo().getTokens()) {
                    System.out.println("Listed token id: " + info.getTokenId());
                }
                client.revokeToken(token);
                // A separate client checks the revocation because, as the factory test shows, a
                // client that already verified a token can keep reporting it valid.
                System.out.println("Revoked; verified by a new client: " + newClient.verifyToken(token));
            }
        }
    }
}
