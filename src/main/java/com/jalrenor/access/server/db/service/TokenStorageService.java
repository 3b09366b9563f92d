/*
 * Keeps tokens in a concurrent map from ID to token; every lookup other than by ID scans all
 * stored values.
 */
package com.jalrenor.access.server.db.service;

import com.jalrenor.access.server.model.Token;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * In-memory token store, keyed by token ID.
 */
public class TokenStorageService {

    private final Map<String, Token> tokens = new ConcurrentHashMap<>();

    public void save(@Nonnull Token token) {
        // A token whose ID is already stored replaces the old one.
        tokens.put(token.getId(), token);
    }

    @Nonnull
    public Optional<Token> findById(@Nonnull String id) {
        return Optional.ofNullable(tokens.get(id));
    }

    @Nonnull
    public Optional<Token> findByRefreshToken(@Nonnull String refreshToken) {
        // Tokens with a null refresh token never match.
        return tokens.values().stream().filter(token -> refreshToken.equals(token.getRefreshToken())).findFirst();
    }

    @Nonnull
    public List<Token> findByOwner(@Nonnull String owner) {
        return tokens.values().stream().filter(token -> owner.equals(token.getOwner())).collect(Collectors.toList());
    }

    @Nonnull
    public List<Token> findAll() {
        return new ArrayList<>(tokens.values());
    }

    /**
     * @return false when no token has this ID.
     */
    public boolean delete(@Nonnull String id) {
        return tokens.remove(id) != null;
    }

    /**
     * Replaces every stored token with the given ones.
     */
    public void replaceAll(@Nonnull Collection<Token> newTokens) {
        // Clearing first means a reader running at the same time may see an empty or partly filled
        // store; for duplicate IDs in the input, the last one is kept.
        tokens.clear();
        newTokens.forEach(this::save);
    }
}
