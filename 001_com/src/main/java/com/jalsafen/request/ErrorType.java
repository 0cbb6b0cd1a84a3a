package com.jalsafen.request;

/**
 * Why a request failed.
 */
public enum ErrorType {
    /** No answer: the network is down or the connection failed. */
    NETWORK_ERROR,
    /** The server answered with an error status. */
    SERVER_ERROR,
    /** Anything else: the request could not be built or its answer could not be read. */
    UNEXPECTED_ERROR
}
