/*
 * Wraps the admin client's token list in a response whose list cannot be changed by callers.
 */
package com.jalrenor.access.client;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.jfrog.access.client.TokenInfo;
import org.jfrog.access.client.TokensInfoResponse;

/**
 * {@link TokensInfoResponse} implementation.
 */
class TokensInfoResponseImpl implements TokensInfoResponse {

    @Nonnull
    private final List<TokenInfo> tokens;

    TokensInfoResponseImpl(@Nullable List<TokenInfo> tokens) {
        // Null becomes an empty list, so getTokens never returns null.
        tokens = tokens == null ? Collections.emptyList() : tokens;
        // A copy, so later changes to the caller's list do not show up here.
        this.tokens = Lists.newArrayList(tokens);
    }

    @Nonnull
    @Override
    public List<TokenInfo> getTokens() {
        // Read-only view of the internal copy; any write through it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(tokens);
    }
}
