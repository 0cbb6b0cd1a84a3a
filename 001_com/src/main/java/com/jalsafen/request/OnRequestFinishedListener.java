package com.jalsafen.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Result of a {@link PerkRequest}, delivered on the main thread.
 */
public interface OnRequestFinishedListener<T> {

    void onSuccess(@NonNull T data, @Nullable String message);

    /**
     * @param response The server's answer when there was one, else null.
     */
    void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<T> response);
}
