/*
 * Gson target of every answer: Gson fills status, message and data from the JSON keys, with data
 * typed through PerkRequest's TypeToken.
 */
package com.jalsafen.request;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * The API's envelope: {"status": 200, "message": "...", "data": {...}}.
 */
public class PerkResponse<T> {

    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    public int getStatus() {
        return status;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public T getData() {
        return data;
    }

    /**
     * Package-private: only code in this package writes it, and PerkRequest uses it to replace a
     * missing status (0) with the HTTP code.
     */
    void setStatus(int status) {
        this.status = status;
    }
}
