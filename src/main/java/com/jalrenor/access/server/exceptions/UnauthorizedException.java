package com.jalrenor.access.server.exceptions;

/**
 * The caller could not be authenticated.
 */
public class UnauthorizedException extends RuntimeException {

    public UnauthorizedException(String message) {
        super(message);
    }
}
