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
import org.jfrog.access.client.TokenResponse;
import org.jfrog.access.common.ServiceId;
import org.jfrog.access.service.AccessServiceConfigStore;

/**
 * Example: a service gets its admin token from the access server, then creates, verifies, lists and
 * revokes a token.
 */
public class AccessClientExample {

    public static void main(String[] args) throws Exception {
        File backupFile = new File(Files.createTempDirectory("access").toFile(), "backup");
        ServiceId serviceId = new ServiceId("example", "1");
        try (AccessApplicationContext ctx = new AccessApplicationContext("admin", "password", backupFile)) {
            AppCtxAccessClientFactory factory = new AppCtxAccessClientFactory(ctx);
            AccessClientConfig config = factory.createClientConfig(new AccessServiceConfigStore(serviceId, null, null));
            String adminToken;
            X509Certificate root;
            try (AccessAdminClient adminClient = factory.createSecuredAdminClient(config)) {
                root = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                        new ByteArrayInputStream(Base64.getDecoder().decode(adminClient.getRootCertificate())));
                System.out.println("Root certificate: " + root.getSubjectX500Principal());
                adminToken = adminClient.createServiceAdminToken(serviceId, "admin", "password").getTokenValue();
                System.out.println("Service admin token: " + adminToken);
            }
            config = factory.createClientConfig(new AccessServiceConfigStore(serviceId, adminToken, root));
            try (AccessClient client = factory.createSecuredClient(config);
                    AccessAdminClient adminClient = factory.createSecuredAdminClient(config)) {
                TokenResponse token = client.createToken(new TokenRequest("user", "read", 3600L, true,
                        serviceId.getFormattedName(), null));
                System.out.println("Token: " + token.getTokenValue());
                System.out.println("Refresh token: " + token.getRefreshToken().orElse(null));
                System.out.println("Verified: " + client.verifyToken(token.getTokenValue()));
                for (TokenInfo info : adminClient.getTokensInfo().getTokens()) {
                    System.out.println("Listed token id: " + info.getTokenId());
                }
                client.revokeToken(token.getTokenValue());
                System.out.println("Revoked token id: " + client.parseToken(token.getTokenValue()).getTokenId());
                try (AccessClient newClient = factory.createSecuredClient(config)) {
                    System.out.println("Verified by a new client: " + newClient.verifyToken(token.getTokenValue()));
                }
            }
        }
    }
}
