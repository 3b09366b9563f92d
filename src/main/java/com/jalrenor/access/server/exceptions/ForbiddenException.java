package com.jalrenor.access.server.exceptions;

/**
 * The authenticated caller may not do this.
 */
public class ForbiddenException extends RuntimeException {

    public ForbiddenException(String message) {
        super(message);
    }
}
