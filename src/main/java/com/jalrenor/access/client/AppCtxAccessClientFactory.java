/*
 * Builds Access clients that share one in-process application context; each create call returns a
 * new client over that context and the given config. Client config is the basic config from the
 * service config store. Secured and non-secured admin clients are the same class, so both
 * authenticate their operations the same way.
 */
package com.jalrenor.access.client;

import com.jalrenor.access.server.AccessApplicationContext;

import java.util.Objects;

import javax.annotation.Nonnull;

import org.jfrog.access.client.AccessAdminClient;
import org.jfrog.access.client.AccessClient;
import org.jfrog.access.client.AccessClientConfig;
import org.jfrog.access.client.AccessClientFactory;
import org.jfrog.access.service.AccessServiceConfigStore;

/**
 * Access client factory implementation, connecting to a local in-process application context.
 */
public class AppCtxAccessClientFactory implements AccessClientFactory<AccessClientConfig> {

    /**
     * Kept for the factory's lifetime and passed to every client it creates; the clients fetch
     * their beans from it when constructed.
     */
    private final AccessApplicationContext ctx;

    /**
     * C'tor.
     *
     * @param ctx Access application context.
     */
    public AppCtxAccessClientFactory(@Nonnull AccessApplicationContext ctx) {
        this.ctx = Objects.requireNonNull(ctx, "Access application context is required");
    }

    @Override
    public AccessClientConfig createClientConfig(@Nonnull AccessServiceConfigStore configStore) {
        return configStore.createBasicAccessClientConfig();
    }

    @Override
    public AccessAdminClient createSecuredAdminClient(@Nonnull AccessClientConfig clientConfig) {
        // Builds a new client on every call; nothing is cached, so each instance repeats the bean
        // lookups.
        return new AppCtxAccessAdminClient(ctx, clientConfig);
    }

    @Override
    public AccessAdminClient createNonSecuredAdminClient(@Nonnull AccessClientConfig clientConfig) {
        // Builds the same implementation as createSecuredAdminClient.
        return new AppCtxAccessAdminClient(ctx, clientConfig);
    }

    @Override
    public AccessClient createSecuredClient(@Nonnull AccessClientConfig clientConfig) {
        // Each regular client builds its own verification result cache, so results cached by one
        // client are not visible to another.
        return new AppCtxAccessClient(ctx, clientConfig);
    }
}
