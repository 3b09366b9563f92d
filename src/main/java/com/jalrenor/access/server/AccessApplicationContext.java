/*
 * Creates each access service once, wires them together and hands them out by class, with a
 * running flag that close clears. The authentication service receives this context rather than the
 * certificate service, and fetches that service and the token store from it at authentication
 * time, so the map must be filled before any token is authenticated.
 */
package com.jalrenor.access.server;

import com.jalrenor.access.server.backup.BackupService;
import com.jalrenor.access.server.db.service.TokenStorageService;
import com.jalrenor.access.server.services.AuthenticationService;
import com.jalrenor.access.server.services.CertificateService;
import com.jalrenor.access.server.services.TokenService;

import java.io.Closeable;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The access server's application context: creates one instance of each service, shared by all callers.
 */
public class AccessApplicationContext implements Closeable {

    /**
     * Filled only in the constructor and keyed by each service's exact class, so a lookup by a
     * supertype finds nothing.
     */
    private final Map<Class<?>, Object> beans = new HashMap<>();
    /**
     * Volatile so that close on one thread is seen by isRunning on another.
     */
    private volatile boolean running = true;

    /**
     * @param backupFile where the tokens are exported to and imported from.
     */
    public AccessApplicationContext(@Nonnull String adminUsername, @Nonnull String adminPassword,
            @Nonnull File backupFile) {
        TokenStorageService tokenStorageService = new TokenStorageService();
        AuthenticationService authenticationService = new AuthenticationService(this, adminUsername, adminPassword);
        CertificateService certificateService = new CertificateService(authenticationService);
        beans.put(TokenStorageService.class, tokenStorageService);
        beans.put(AuthenticationService.class, authenticationService);
        beans.put(CertificateService.class, certificateService);
        beans.put(TokenService.class,
                new TokenService(authenticationService, tokenStorageService, certificateService));
        beans.put(BackupService.class, new BackupService(authenticationService, tokenStorageService, backupFile));
    }

    /**
     * Yields null for an unregistered class, because the map returns null and Class.cast passes
     * null through.
     */
    public <T> T beanForType(@Nonnull Class<T> type) {
        return type.cast(beans.get(type));
    }

    /**
     * @return true from construction until {@link #close()}.
     */
    public boolean isRunning() {
        return running;
    }

    @Override
    public void close() {
        running = false;
    }
}
