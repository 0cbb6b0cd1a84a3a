/*
 * A fixed set of three outcome values compared by identity. The private constructor keeps these
 * the only instances, and toString gives their label.
 */
package com.evdavex.apptrailers;

/** The outcome of a call to the older version's server. */
public class ARError {
    public static final ARError NO_ERROR = new ARError("NoError");
    public static final ARError NETWORK_ERROR = new ARError("NetworkError");
    public static final ARError NUMBER_FORMAT = new ARError("NumberFormatException");

    private final String name;

    private ARError(String name) {
        this.name = name;
    }

    public boolean isNoError() {
        // Reference equality is enough because no other instances can be created.
        return this == NO_ERROR;
    }

    public boolean isNetworkError() {
        return this == NETWORK_ERROR;
    }

    @Override
    public String toString() {
        return name;
    }
}
