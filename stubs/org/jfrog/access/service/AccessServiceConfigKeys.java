// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.service;

/**
 * Access service settings and their defaults.
 */
public enum AccessServiceConfigKeys {
    /** Seconds. */
    tokenVerificationResultCacheExpiry(60L),
    /** Entries. */
    tokenVerificationResultCacheSize(1000L);

    private final Object defaultValue;

    AccessServiceConfigKeys(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
