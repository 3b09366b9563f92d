// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.client;

/**
 * The access server refused a request, with an HTTP-style status code.
 */
public class AccessServerRefusedException extends RuntimeException {

    private final int statusCode;

    public AccessServerRefusedException(int statusCode, String message) {
        this(statusCode, message, null);
    }

    public AccessServerRefusedException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
