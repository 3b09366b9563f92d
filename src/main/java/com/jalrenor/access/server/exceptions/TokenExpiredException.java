/*
 * Unchecked exception signalling that an access token has expired.
 */
package com.jalrenor.access.server.exceptions;

/**
 * The token has expired.
 */
public class TokenExpiredException extends RuntimeException {

    public TokenExpiredException(String message) {
        super(message);
    }
}
