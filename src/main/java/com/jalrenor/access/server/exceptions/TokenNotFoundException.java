package com.jalrenor.access.server.exceptions;

/**
 * No such token is stored.
 */
public class TokenNotFoundException extends RuntimeException {

    public TokenNotFoundException(String message) {
        super(message);
    }
}
