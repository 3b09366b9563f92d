package com.jalrenor.access.server.model;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * A stored token. Times are epoch milliseconds; expiry is 0 when there is none, and the refresh token
 * null when the token is not refreshable.
 */
public class Token implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String owner;
    private final String subject;
    private final long expiry;
    private final long created;
    @Nullable
    private final String refreshToken;

    public Token(String id, String owner, String subject, long expiry, long created, @Nullable String refreshToken) {
        this.id = id;
        this.owner = owner;
        this.subject = subject;
        this.expiry = expiry;
        this.created = created;
        this.refreshToken = refreshToken;
    }

    public String getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public String getSubject() {
        return subject;
    }

    public long getExpiry() {
        return expiry;
    }

    public long getCreated() {
        return created;
    }

    @Nullable
    public String getRefreshToken() {
        return refreshToken;
    }
}
