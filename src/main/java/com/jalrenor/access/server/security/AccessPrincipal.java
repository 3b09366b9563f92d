/*
 * Immutable caller identity: a name, rejected at construction when null, and an admin flag that
 * requireAdmin checks.
 */
package com.jalrenor.access.server.security;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * An authenticated caller.
 */
public class AccessPrincipal {

    private final String name;
    private final boolean admin;

    public AccessPrincipal(@Nonnull String name, boolean admin) {
        this.name = Objects.requireNonNull(name, "principal name is required");
        this.admin = admin;
    }

    @Nonnull
    public String getName() {
        return name;
    }

    public boolean isAdmin() {
        return admin;
    }
}
