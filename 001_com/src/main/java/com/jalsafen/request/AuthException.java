package com.jalsafen.request;

/**
 * A request needs the signed-in user's access token but there is no session. Thrown from the
 * interceptor, so the call fails with it.
 */
public class AuthException extends java.io.IOException {

    public AuthException(String message) {
        super(message);
    }
}
