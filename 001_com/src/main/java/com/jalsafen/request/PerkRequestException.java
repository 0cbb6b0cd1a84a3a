/*
 * Carries why executeSync failed: the ErrorType, the server's envelope when one was read, and the
 * underlying cause, if any.
 */
package com.jalsafen.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Failure of {@link PerkRequest#executeSync}.
 */
public class PerkRequestException extends Exception {

    private final ErrorType errorType;
    /**
     * The field uses the raw PerkResponse type because Java forbids generic Throwable subclasses,
     * so callers cast to the data type themselves.
     */
    private final PerkResponse response;

    /**
     * Without a cause, getCause returns null.
     */
    public PerkRequestException(String message, @NonNull ErrorType errorType, @Nullable PerkResponse response) {
        this(message, errorType, response, null);
    }

    public PerkRequestException(String message, @NonNull ErrorType errorType, @Nullable PerkResponse response,
                                @Nullable Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
        this.response = response;
    }

    @NonNull
    public ErrorType getErrorType() {
        return errorType;
    }

    @Nullable
    public PerkResponse getResponse() {
        return response;
    }
}
